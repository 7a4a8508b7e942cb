package de.talnolor.hci.model;

public class HCIGeoRing {

    private HCICoord cCrd;
    private Integer maxDist;

    public void setCCrd(HCICoord cCrd) {
        this.cCrd = cCrd;
    }

    public void setMaxDist(Integer maxDist) {
        this.maxDist = maxDist;
    }
}
