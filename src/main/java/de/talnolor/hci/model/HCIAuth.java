package de.talnolor.hci.model;

/**
 * Authentication of a request: its kind and the aid, hash or user and password it needs.
 */
public class HCIAuth {

    private HCIAuthType type;
    private String aid;
    private String hash;
    private String pw;
    private String user;

    public HCIAuthType getType() {
        return type;
    }

    public void setType(HCIAuthType type) {
        this.type = type;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setPw(String pw) {
        this.pw = pw;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
