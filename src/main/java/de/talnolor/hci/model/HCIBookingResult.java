package de.talnolor.hci.model;

public class HCIBookingResult {

    private HCIBookingObjGroup BOG;
    private HCIFareCommon common;

    public HCIBookingObjGroup getBOG() {
        return BOG;
    }

    public HCIFareCommon getCommon() {
        return common;
    }
}
