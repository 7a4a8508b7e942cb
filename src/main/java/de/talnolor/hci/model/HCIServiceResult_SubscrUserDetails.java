package de.talnolor.hci.model;

/**
 * The result of the subscription service method SubscrUserDetails.
 */
public class HCIServiceResult_SubscrUserDetails extends HCIServiceResult {

    private HCISubscrUserDetails details;
    private HCISubscrResultStatus result;

    public HCISubscrUserDetails getDetails() {
        return details;
    }

    public HCISubscrResultStatus getResult() {
        return result;
    }
}
