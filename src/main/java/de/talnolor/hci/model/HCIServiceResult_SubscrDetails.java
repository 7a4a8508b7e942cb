package de.talnolor.hci.model;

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
