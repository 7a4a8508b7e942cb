/*
 * Holds one network map view as read-only data: id, index, name, tile and its view type. Every
 * field reads null when absent.
 */
package de.talnolor.hci.model;

/**
 * A view of a network map.
 */
public class HCIView {

    private String id;
    private Integer index;
    private String name;
    private String tile;
    private HCIViewType type;

    public String getId() {
        return id;
    }

    public Integer getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getTile() {
        return tile;
    }

    public HCIViewType getType() {
        return type;
    }
}
