package de.talnolor.hci.model;

/**
 * The result of the subscription service method SubscrUpdate.
 */
public class HCIServiceResult_SubscrUpdate extends HCIServiceResult {

    private HCISubscrResultStatus result;
    private Integer subscrId;

    public HCISubscrResultStatus getResult() {
        return result;
    }

    public Integer getSubscrId() {
        return subscrId;
    }
}
