package de.talnolor.hci.model;

public class HCIEco {

    private Double co2;

    public Double getCo2() {
        return co2;
    }
}
