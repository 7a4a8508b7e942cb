package de.talnolor.hci.model;

import java.util.List;

/**
 * A remark: code, texts, kind, priority and icon.
 */
public class HCIRemark {

    private String code;
    private Integer icoX;
    private String jid;
    private Integer prio;
    /**
     * txtL, txtN and txtS are separate strings; none is derived from the others, so any may be
     * null while another is set.
     */
    private String txtL;
    private String txtN;
    private String txtS;
    private HCIRemarkType type;
    private String url;

    public String getCode() {
        return code;
    }

    public Integer getIcoX() {
        return icoX;
    }

    public String getJid() {
        return jid;
    }

    public Integer getPrio() {
        return prio;
    }

    public String getTxtL() {
        return txtL;
    }

    public String getTxtN() {
        return txtN;
    }

    public String getTxtS() {
        return txtS;
    }

    public HCIRemarkType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
