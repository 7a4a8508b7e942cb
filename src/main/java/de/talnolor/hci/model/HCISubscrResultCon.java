package de.talnolor.hci.model;

public class HCISubscrResultCon {

    private Integer subscrId;

    public Integer getSubscrId() {
        return subscrId;
    }
}
