/*
 * Describes one event with a name, group id, icon, link, web view and messages.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An event: name, group, icon, web view and messages.
 */
public class HCIEvent {

    private String groupid;
    /**
     * icoX and urlX are indexes into shared lists, not objects, and are null when unset.
     */
    private Integer icoX;
    private List<HCIMessage> msgL = new ArrayList<>();
    private String name;
    private Integer urlX;
    private String webview;

    public String getGroupid() {
        return groupid;
    }

    public Integer getIcoX() {
        return icoX;
    }

    public List<HCIMessage> getMsgL() {
        return msgL;
    }

    public String getName() {
        return name;
    }

    public Integer getUrlX() {
        return urlX;
    }

    public String getWebview() {
        return webview;
    }
}
