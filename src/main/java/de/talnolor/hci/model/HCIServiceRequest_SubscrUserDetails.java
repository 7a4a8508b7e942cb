package de.talnolor.hci.model;

/**
 * The request of the subscription service method SubscrUserDetails.
 */
public class HCIServiceRequest_SubscrUserDetails extends HCIServiceRequest {

    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
