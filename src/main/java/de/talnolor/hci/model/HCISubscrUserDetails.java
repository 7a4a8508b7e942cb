package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of a subscription user: the channels available.
 */
public class HCISubscrUserDetails {

    private List<HCISubscrChannel> availableChannels = new ArrayList<>();

    public List<HCISubscrChannel> getAvailableChannels() {
        return availableChannels;
    }
}
