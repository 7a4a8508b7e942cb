package de.talnolor.hci.model;

/**
 * A location brought up to date by the server, with its state.
 */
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
