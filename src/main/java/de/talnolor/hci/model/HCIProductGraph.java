package de.talnolor.hci.model;

/**
 * The path a product takes, for a location graph.
 */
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
