package de.talnolor.hci.model;

/**
 * The server's verdict on the client version, with a message and a url.
 */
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
