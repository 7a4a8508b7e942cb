package de.talnolor.hci.model;

public class HCISubscrResultStatistics {

    private Integer subscrId;

    public Integer getSubscrId() {
        return subscrId;
    }
}
