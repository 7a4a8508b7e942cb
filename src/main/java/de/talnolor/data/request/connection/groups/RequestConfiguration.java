package de.talnolor.data.request.connection.groups;

/**
 * One trip search that connection groups draw their connections from: its id, and whether it is
 * sent as soon as the groups are set up.
 */
public class RequestConfiguration {
    private String id;
    private boolean autosend;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isAutosend() {
        return autosend;
    }

    /** Null counts as false. */
    public void setAutosend(Boolean autosend) {
        this.autosend = autosend != null && autosend;
    }
}
