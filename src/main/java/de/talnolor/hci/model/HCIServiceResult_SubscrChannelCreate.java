package de.talnolor.hci.model;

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
