package de.talnolor.hci.model;

/**
 * Booking data of a tariff result: the booking object groups and their common fare entities.
 */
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
