package de.talnolor.hci.model;

public class HCIServiceRequest_SubscrChannelUpdate extends HCIServiceRequest {

    private HCISubscrChannel channel;
    private String userId;

    public void setChannel(HCISubscrChannel channel) {
        this.channel = channel;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
