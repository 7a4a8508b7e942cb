/*
 * Holds a subscription details request naming a channel id, a subscription id and a user id. The
 * Integer subscrId stays null, not 0, when unset.
 */
package de.talnolor.hci.model;

/**
 * The request of the subscription service method SubscrDetails.
 */
public class HCIServiceRequest_SubscrDetails extends HCIServiceRequest {

    private String channelId;
    private Integer subscrId;
    private String userId;

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setSubscrId(Integer subscrId) {
        this.subscrId = subscrId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
