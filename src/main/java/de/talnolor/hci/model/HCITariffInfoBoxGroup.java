/*
 * Groups tariff info boxes under one caption with shared messages. Both lists start empty and are
 * returned as held, and caption reads null when absent.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of tariff summary boxes.
 */
public class HCITariffInfoBoxGroup {

    private String caption;
    private List<HCIMessage> msgL = new ArrayList<>();
    private List<HCITariffInfoBox> tariffInfoBoxL = new ArrayList<>();

    public String getCaption() {
        return caption;
    }

    public List<HCIMessage> getMsgL() {
        return msgL;
    }

    public List<HCITariffInfoBox> getTariffInfoBoxL() {
        return tariffInfoBoxL;
    }
}
