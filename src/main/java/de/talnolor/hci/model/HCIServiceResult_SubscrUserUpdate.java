package de.talnolor.hci.model;

/**
 * The result of the subscription service method SubscrUserUpdate.
 */
public class HCIServiceResult_SubscrUserUpdate extends HCIServiceResult {

    private HCISubscrResultStatus result;
    private String userId;

    public HCISubscrResultStatus getResult() {
        return result;
    }

    public String getUserId() {
        return userId;
    }
}
