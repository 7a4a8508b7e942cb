package de.talnolor.hci.model;

/**
 * One real-time event of a subscription: message, date and when it was received.
 */
public class HCISubscrRTEvent {

    private String msg;
    private String received;
    private String date;

    public String getMsg() {
        return msg;
    }

    public String getReceived() {
        return received;
    }

    public String getDate() {
        return date;
    }
}
