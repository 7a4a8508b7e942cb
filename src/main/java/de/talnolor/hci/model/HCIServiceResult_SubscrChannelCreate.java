package de.talnolor.hci.model;

/**
 * The result of the subscription service method SubscrChannelCreate.
 */
public class HCIServiceResult_SubscrChannelCreate extends HCIServiceResult {

    private HCISubscrChannel channel;
    private HCISubscrResultStatus result;

    public HCISubscrChannel getChannel() {
        return channel;
    }

    public HCISubscrResultStatus getResult() {
        return result;
    }
}
