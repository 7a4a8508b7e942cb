package de.talnolor.hci.model;

import java.util.List;

/**
 * The details of a subscription user: the channels available.
 */
public class HCISubscrUserDetails {

    private List<HCISubscrChannel> availableChannels;

    public List<HCISubscrChannel> getAvailableChannels() {
        return availableChannels;
    }
}
