package de.talnolor.hci.model;

public class HCIRegion {

    private Integer extId;
    private String name;

    public Integer getExtId() {
        return extId;
    }

    public String getName() {
        return name;
    }
}
