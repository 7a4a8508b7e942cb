package de.talnolor.hci.model;

/**
 * A sub graph of a network graph.
 */
public class HCISubGraph {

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
