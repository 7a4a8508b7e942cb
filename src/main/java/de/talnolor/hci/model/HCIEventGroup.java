package de.talnolor.hci.model;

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
