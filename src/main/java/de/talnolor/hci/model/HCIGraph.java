package de.talnolor.hci.model;

/**
 * A network graph (map) of the common data.
 */
public class HCIGraph {

    private String id;
    private Integer index;
    private String name;

    public String getId() {
        return id;
    }

    public Integer getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
