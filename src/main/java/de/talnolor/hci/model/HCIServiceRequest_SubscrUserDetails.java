package de.talnolor.hci.model;

public class HCIServiceRequest_SubscrUserDetails extends HCIServiceRequest {

    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
