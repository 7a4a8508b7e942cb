/*
 * Carries the description of the requesting client; every field starts null, each one has a
 * setter, and only type and v can be read back.
 */
package de.talnolor.hci.model;

/**
 * The client that sends a request: id, type, version, name, user agent and screen resolution.
 */
public class HCIClient {

    private HCIClientType type;
    private Integer v;
    private String l;
    private String name;
    private String os;
    private String res;
    private String ua;
    /**
     * Held as an HCIClientId, so when Gson writes it, that type's adapter emits it as its plain
     * text value.
     */
    private HCIClientId id;

    public HCIClientType getType() {
        return type;
    }

    public void setType(HCIClientType type) {
        this.type = type;
    }

    public Integer getV() {
        return v;
    }

    public void setV(Integer v) {
        this.v = v;
    }

    public void setL(String l) {
        this.l = l;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setId(HCIClientId id) {
        this.id = id;
    }
}
