package de.talnolor.hci.model;

/**
 * A connection subscription found by a subscription search.
 */
public class HCISubscrResultCon {

    private Integer subscrId;

    public Integer getSubscrId() {
        return subscrId;
    }
}
