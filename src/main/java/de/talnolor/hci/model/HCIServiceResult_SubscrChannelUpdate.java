package de.talnolor.hci.model;

/**
 * The result of the subscription service method SubscrChannelUpdate.
 */
public class HCIServiceResult_SubscrChannelUpdate extends HCIServiceResult {

    private HCISubscrChannel channel;
    private HCISubscrResultStatus result;

    public HCISubscrChannel getChannel() {
        return channel;
    }

    public HCISubscrResultStatus getResult() {
        return result;
    }
}
