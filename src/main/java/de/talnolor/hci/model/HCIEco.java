package de.talnolor.hci.model;

/**
 * Environmental data of a connection: its CO2 emission.
 */
public class HCIEco {

    private Double co2;

    public Double getCo2() {
        return co2;
    }
}
