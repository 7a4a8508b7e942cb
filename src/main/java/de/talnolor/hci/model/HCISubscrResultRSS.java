package de.talnolor.hci.model;

/**
 * A feed subscription found by a subscription search.
 */
public class HCISubscrResultRSS {

    private Integer subscrId;

    public Integer getSubscrId() {
        return subscrId;
    }
}
