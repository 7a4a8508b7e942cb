package de.talnolor.hci.model;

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
