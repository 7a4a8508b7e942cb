package de.talnolor.hci.model;

public class HCILine {

    private Integer prodX;

    public Integer getProdX() {
        return prodX;
    }
}
