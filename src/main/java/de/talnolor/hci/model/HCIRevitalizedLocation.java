package de.talnolor.hci.model;

public class HCIRevitalizedLocation {

    private String eteId;
    private HCILocation loc;
    private HCILocationState state;

    public String getEteId() {
        return eteId;
    }

    public HCILocation getLoc() {
        return loc;
    }

    public HCILocationState getState() {
        return state;
    }
}
