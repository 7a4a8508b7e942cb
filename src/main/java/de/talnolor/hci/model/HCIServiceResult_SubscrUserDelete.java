package de.talnolor.hci.model;

public class HCIServiceResult_SubscrUserDelete extends HCIServiceResult {

    private HCISubscrResultStatus result;

    public HCISubscrResultStatus getResult() {
        return result;
    }
}
