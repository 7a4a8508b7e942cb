package de.talnolor.hci.model;

/**
 * A journey subscription found by a subscription search.
 */
public class HCISubscrResultJourney {

    private Integer subscrId;

    public Integer getSubscrId() {
        return subscrId;
    }
}
