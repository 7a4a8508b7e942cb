package de.talnolor.hci.model;

public class HCIConnectionGroupRequest {

    private Boolean autosend;
    private String id;

    public Boolean getAutosend() {
        return autosend;
    }

    public String getId() {
        return id;
    }
}
