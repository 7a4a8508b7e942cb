package de.talnolor.hci.model;

/**
 * Time a booking object becomes valid: date (yyyyMMdd) and time (HHmmss).
 */
public class HCIBookingTimeValidity {

    private String BD;
    private String BT;

    public String getBD() {
        return BD;
    }

    public String getBT() {
        return BT;
    }
}
