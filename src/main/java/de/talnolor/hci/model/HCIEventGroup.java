/*
 * Names a group of events with an id and an icon index.
 */
package de.talnolor.hci.model;

/**
 * A group of events.
 */
public class HCIEventGroup {

    private Integer icoX;
    private String id;
    private String name;

    public Integer getIcoX() {
        return icoX;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
