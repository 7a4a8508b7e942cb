package de.talnolor.hci.model;

/**
 * A statistics subscription found by a subscription search.
 */
public class HCISubscrResultStatistics {

    private Integer subscrId;

    public Integer getSubscrId() {
        return subscrId;
    }
}
