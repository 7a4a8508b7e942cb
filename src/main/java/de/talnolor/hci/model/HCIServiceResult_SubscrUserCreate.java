package de.talnolor.hci.model;

public class HCIServiceResult_SubscrUserCreate extends HCIServiceResult {

    private HCISubscrResultStatus result;
    private String userId;

    public HCISubscrResultStatus getResult() {
        return result;
    }

    public String getUserId() {
        return userId;
    }
}
