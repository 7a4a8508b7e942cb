package de.talnolor.hci.model;

/**
 * The result of the subscription service method SubscrChannelDelete.
 */
public class HCIServiceResult_SubscrChannelDelete extends HCIServiceResult {

    private HCISubscrResultStatus result;

    public HCISubscrResultStatus getResult() {
        return result;
    }
}
