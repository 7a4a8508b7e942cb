/*
 * Holds the outcome of a tariff request: fare sets, grouped info boxes, a total price, booking
 * data, variants, messages and two external content blocks. The four lists start empty and are
 * returned as held; the other fields are null when absent.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A tariff result: fare sets, boxes, total price, booking data and messages.
 */
public class HCITariffResult {

    private HCIBookingResult bkgData;
    private HCIExternalContent extContActionBar;
    private HCIExternalContent extCont;
    private List<HCITariffFareSet> fareSetL = new ArrayList<>();
    private List<HCIMessage> msgL = new ArrayList<>();
    private List<HCITariffInfoBoxGroup> tariffInfoBoxGroupL = new ArrayList<>();
    private HCITariffPrice totalPrice;
    /**
     * trfCtxRecon is kept as an opaque string; nothing here reads or checks its content.
     */
    private String trfCtxRecon;
    private List<HCITariffVariant> variantL = new ArrayList<>();

    public HCIBookingResult getBkgData() {
        return bkgData;
    }

    public HCIExternalContent getExtContActionBar() {
        return extContActionBar;
    }

    public HCIExternalContent getExtCont() {
        return extCont;
    }

    public List<HCITariffFareSet> getFareSetL() {
        return fareSetL;
    }

    public List<HCIMessage> getMsgL() {
        return msgL;
    }

    public List<HCITariffInfoBoxGroup> getTariffInfoBoxGroupL() {
        return tariffInfoBoxGroupL;
    }

    public HCITariffPrice getTotalPrice() {
        return totalPrice;
    }

    public String getTrfCtxRecon() {
        return trfCtxRecon;
    }

    public List<HCITariffVariant> getVariantL() {
        return variantL;
    }
}
