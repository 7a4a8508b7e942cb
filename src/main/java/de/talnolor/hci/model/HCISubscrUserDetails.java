package de.talnolor.hci.model;

import java.util.List;

public class HCISubscrUserDetails {

    private List<HCISubscrChannel> availableChannels;

    public List<HCISubscrChannel> getAvailableChannels() {
        return availableChannels;
    }
}
