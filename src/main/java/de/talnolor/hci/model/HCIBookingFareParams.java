package de.talnolor.hci.model;

public class HCIBookingFareParams {

    private String CC;

    public String getCC() {
        return CC;
    }
}
