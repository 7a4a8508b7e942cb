package de.talnolor.hci.model;

/**
 * Price of a booking object: amount (in cents) and currency.
 */
public class HCIBookingPrice {

    private Integer AMT;
    private String CUR;

    public Integer getAMT() {
        return AMT;
    }

    public String getCUR() {
        return CUR;
    }
}
