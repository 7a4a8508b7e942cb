/*
 * Groups several fares under a name and description, with icoX and messages. The fare and message
 * lists start empty, and the getters return them without copying.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of fares.
 */
public class HCITariffFareSet {

    private String desc;
    private List<HCITariffFare> fareL = new ArrayList<>();
    private Integer icoX;
    private List<HCIMessage> msgL = new ArrayList<>();
    private String name;

    public String getDesc() {
        return desc;
    }

    public List<HCITariffFare> getFareL() {
        return fareL;
    }

    public Integer getIcoX() {
        return icoX;
    }

    public List<HCIMessage> getMsgL() {
        return msgL;
    }

    public String getName() {
        return name;
    }
}
