package de.talnolor.hci.model;

/**
 * An interval subscription found by a subscription search.
 */
public class HCISubscrResultIntvl {

    private Integer subscrId;

    public Integer getSubscrId() {
        return subscrId;
    }
}
