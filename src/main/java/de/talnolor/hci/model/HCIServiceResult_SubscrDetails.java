package de.talnolor.hci.model;

/**
 * The result of the subscription service method SubscrDetails.
 */
public class HCIServiceResult_SubscrDetails extends HCIServiceResult {

    private HCISubscrDetails details;
    private HCISubscrResultStatus result;

    public HCISubscrDetails getDetails() {
        return details;
    }

    public HCISubscrResultStatus getResult() {
        return result;
    }
}
