package de.talnolor.hci.model;

public class HCISubscrResultIntvl {

    private Integer subscrId;

    public Integer getSubscrId() {
        return subscrId;
    }
}
