package de.talnolor.hci.model;

/**
 * The request of the subscription service method SubscrSearch.
 */
public class HCIServiceRequest_SubscrSearch extends HCIServiceRequest {

    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
