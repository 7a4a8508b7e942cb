package de.talnolor.hci.model;

public class HCIProductGraph {

    private HCIPolylineGroup polyG;
    private Integer prodX;

    public HCIPolylineGroup getPolyG() {
        return polyG;
    }

    public Integer getProdX() {
        return prodX;
    }
}
