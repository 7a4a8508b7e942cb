package de.talnolor.hci.model;

/**
 * A url of the common data.
 */
public class HCIUrl {

    private String url;

    public String getUrl() {
        return url;
    }
}
