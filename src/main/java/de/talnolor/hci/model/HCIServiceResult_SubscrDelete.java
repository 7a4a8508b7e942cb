package de.talnolor.hci.model;

/**
 * The result of the subscription service method SubscrDelete.
 */
public class HCIServiceResult_SubscrDelete extends HCIServiceResult {

    private HCISubscrResultStatus result;
    private Integer subscrId;

    public HCISubscrResultStatus getResult() {
        return result;
    }

    public Integer getSubscrId() {
        return subscrId;
    }
}
