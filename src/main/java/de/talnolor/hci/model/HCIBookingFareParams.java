package de.talnolor.hci.model;

/**
 * Fare parameters of a booking object.
 */
public class HCIBookingFareParams {

    private String CC;

    public String getCC() {
        return CC;
    }
}
