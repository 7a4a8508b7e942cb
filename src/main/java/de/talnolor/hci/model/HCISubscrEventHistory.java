package de.talnolor.hci.model;

import java.util.List;

public class HCISubscrEventHistory {

    private List<HCISubscrRTEvent> rtEvents;

    public List<HCISubscrRTEvent> getRtEvents() {
        return rtEvents;
    }
}
