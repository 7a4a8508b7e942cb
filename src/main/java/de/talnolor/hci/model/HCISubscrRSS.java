package de.talnolor.hci.model;

/**
 * A subscription of a news feed.
 */
public class HCISubscrRSS {

    private String rssAddress;

    public String getRssAddress() {
        return rssAddress;
    }

    public void setRssAddress(String rssAddress) {
        this.rssAddress = rssAddress;
    }
}
