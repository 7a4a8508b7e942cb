package de.talnolor.hci.model;

public class HCIClientInfo {

    private HCIClientInfoCode code;
    private String msg;
    private String url;

    public HCIClientInfoCode getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }
}
