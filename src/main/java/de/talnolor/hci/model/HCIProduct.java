/*
 * Describes one product as read from a response, without setters: names, number and pid, Integer
 * class and index fields, and a nested HCIProductContext and HCIProductStatus with further
 * details. msgL links its messages through HCIMessage, and himIdL holds message ids as strings.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A product (line, train): name, number, class, operator and status.
 */
public class HCIProduct {

    /**
     * Boxed Integer, null when absent, as are icoX and oprX, so check it before unboxing.
     */
    private Integer cls;
    private List<String> himIdL = new ArrayList<>();
    private Integer icoX;
    private List<HCIMessage> msgL = new ArrayList<>();
    /**
     * nameS and name are separate fields; nothing here fills one from the other when one is
     * missing.
     */
    private String nameS;
    private String name;
    private String number;
    private Integer oprX;
    private String pid;
    private HCIProductContext prodCtx;
    private HCIProductStatus stat;

    public Integer getCls() {
        return cls;
    }

    public List<String> getHimIdL() {
        return himIdL;
    }

    public Integer getIcoX() {
        return icoX;
    }

    public List<HCIMessage> getMsgL() {
        return msgL;
    }

    public String getNameS() {
        return nameS;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public Integer getOprX() {
        return oprX;
    }

    public String getPid() {
        return pid;
    }

    public HCIProductContext getProdCtx() {
        return prodCtx;
    }

    public HCIProductStatus getStat() {
        return stat;
    }
}
