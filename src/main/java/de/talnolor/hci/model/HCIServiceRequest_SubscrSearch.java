package de.talnolor.hci.model;

public class HCIServiceRequest_SubscrSearch extends HCIServiceRequest {

    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
