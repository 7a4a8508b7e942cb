package de.talnolor.hci.model;

/**
 * The result of the subscription service method SubscrUserDelete.
 */
public class HCIServiceResult_SubscrUserDelete extends HCIServiceResult {

    private HCISubscrResultStatus result;

    public HCISubscrResultStatus getResult() {
        return result;
    }
}
