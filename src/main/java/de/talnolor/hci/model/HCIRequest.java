/*
 * Builds the outgoing request envelope: callers set auth, client, ver, lang and ext, then add
 * HCIServiceRequestFrame entries to the list from getSvcReqL or pass a whole list to setSvcReqL.
 * lang and ext can only be set, and id can only be read.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A request to the journey planner server: the envelope (version, language, authentication,
 * client) and its service request frames.
 */
public class HCIRequest {

    private HCIAuth auth;
    private HCIClient client;
    private String id;
    /**
     * Starts empty, so frames can be added at once; setSvcReqL swaps in the caller's own list, not
     * a copy, and passing null makes getSvcReqL return null.
     */
    private List<HCIServiceRequestFrame> svcReqL = new ArrayList<>();
    private HCIVersion ver;
    private String lang;
    private HCIExtension ext;

    public HCIAuth getAuth() {
        return auth;
    }

    public void setAuth(HCIAuth auth) {
        this.auth = auth;
    }

    public HCIClient getClient() {
        return client;
    }

    public void setClient(HCIClient client) {
        this.client = client;
    }

    public String getId() {
        return id;
    }

    public List<HCIServiceRequestFrame> getSvcReqL() {
        return svcReqL;
    }

    public void setSvcReqL(List<HCIServiceRequestFrame> svcReqL) {
        this.svcReqL = svcReqL;
    }

    public HCIVersion getVer() {
        return ver;
    }

    public void setVer(HCIVersion ver) {
        this.ver = ver;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setExt(HCIExtension ext) {
        this.ext = ext;
    }
}
