package de.talnolor.hci.model;

/**
 * A journey's reference to a remark, for the stops from fIdx to tIdx.
 */
public class HCIJourneyRemark {

    private Integer fIdx;
    private Integer remX;
    private Integer tIdx;

    public Integer getFIdx() {
        return fIdx;
    }

    public Integer getRemX() {
        return remX;
    }

    public Integer getTIdx() {
        return tIdx;
    }
}
