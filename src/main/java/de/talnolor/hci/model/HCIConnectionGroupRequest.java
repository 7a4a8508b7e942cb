package de.talnolor.hci.model;

/**
 * A request of a connection group, by id, and whether it is sent at once.
 */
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
