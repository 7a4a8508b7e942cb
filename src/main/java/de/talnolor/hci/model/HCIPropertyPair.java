package de.talnolor.hci.model;

public class HCIPropertyPair {

    private String k;
    private String v;

    public String getK() {
        return k;
    }

    public String getV() {
        return v;
    }
}
