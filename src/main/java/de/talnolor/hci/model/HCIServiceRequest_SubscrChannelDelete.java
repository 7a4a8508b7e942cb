package de.talnolor.hci.model;

/**
 * The request of the subscription service method SubscrChannelDelete.
 */
public class HCIServiceRequest_SubscrChannelDelete extends HCIServiceRequest {

    private String channelId;
    private String userId;

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
