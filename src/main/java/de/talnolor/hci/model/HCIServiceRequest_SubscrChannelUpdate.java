package de.talnolor.hci.model;

/**
 * The request of the subscription service method SubscrChannelUpdate.
 */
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
