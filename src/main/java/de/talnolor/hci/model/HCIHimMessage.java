/*
 * Describes a service message with head, lead, text, id, icon index, priority and an active flag,
 * all null until set.
 */
package de.talnolor.hci.model;

/**
 * A service message (disruption, construction) with head, lead, text and priority.
 */
public class HCIHimMessage {

    /**
     * A Boolean wrapper, so null is possible; test it with Boolean.TRUE.equals rather than
     * unboxing.
     */
    private Boolean act;
    private String head;
    private String hid;
    private Integer icoX;
    private String lead;
    /**
     * Integer priority, null when unset.
     */
    private Integer prio;
    private String text;

    public Boolean getAct() {
        return act;
    }

    public String getHead() {
        return head;
    }

    public String getHid() {
        return hid;
    }

    public Integer getIcoX() {
        return icoX;
    }

    public String getLead() {
        return lead;
    }

    public Integer getPrio() {
        return prio;
    }

    public String getText() {
        return text;
    }
}
