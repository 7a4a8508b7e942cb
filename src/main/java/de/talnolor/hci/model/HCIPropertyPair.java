package de.talnolor.hci.model;

/**
 * A server property: key and value.
 */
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
