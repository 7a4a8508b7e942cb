package de.talnolor.hci.model;

public class HCISubscrResultJourney {

    private Integer subscrId;

    public Integer getSubscrId() {
        return subscrId;
    }
}
