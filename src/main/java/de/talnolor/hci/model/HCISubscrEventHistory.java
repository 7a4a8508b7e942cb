package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The real-time events sent for a subscription.
 */
public class HCISubscrEventHistory {

    private List<HCISubscrRTEvent> rtEvents = new ArrayList<>();

    public List<HCISubscrRTEvent> getRtEvents() {
        return rtEvents;
    }
}
