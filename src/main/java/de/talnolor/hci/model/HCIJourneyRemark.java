package de.talnolor.hci.model;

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
