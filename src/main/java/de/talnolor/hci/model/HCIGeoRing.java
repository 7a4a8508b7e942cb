package de.talnolor.hci.model;

/**
 * A circle by its centre and radius in metres.
 */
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
