package de.talnolor.hci.model;

/**
 * A region, by its external id and name.
 */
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
