package de.talnolor.hci.model;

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
