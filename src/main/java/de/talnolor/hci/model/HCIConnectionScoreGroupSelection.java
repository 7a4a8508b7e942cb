package de.talnolor.hci.model;

/**
 * A selectable choice of connection groups, by bit index.
 */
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
