package de.talnolor.hci.model;

/**
 * The request of the subscription service method SubscrDelete.
 */
public class HCIServiceRequest_SubscrDelete extends HCIServiceRequest {

    private Integer subscrId;
    private String userId;

    public void setSubscrId(Integer subscrId) {
        this.subscrId = subscrId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
