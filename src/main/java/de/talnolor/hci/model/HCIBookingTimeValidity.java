package de.talnolor.hci.model;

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
