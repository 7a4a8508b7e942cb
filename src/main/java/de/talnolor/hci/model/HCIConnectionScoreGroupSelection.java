package de.talnolor.hci.model;

public class HCIConnectionScoreGroupSelection {

    private Integer bitIdx;
    private Integer icoX;
    private String name;

    public Integer getBitIdx() {
        return bitIdx;
    }

    public Integer getIcoX() {
        return icoX;
    }

    public String getName() {
        return name;
    }
}
