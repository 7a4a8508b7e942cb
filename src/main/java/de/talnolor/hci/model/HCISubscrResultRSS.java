package de.talnolor.hci.model;

public class HCISubscrResultRSS {

    private Integer subscrId;

    public Integer getSubscrId() {
        return subscrId;
    }
}
