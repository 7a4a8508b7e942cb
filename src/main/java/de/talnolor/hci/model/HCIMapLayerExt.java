package de.talnolor.hci.model;

/**
 * A map configuration's use of a layer (by index).
 */
public class HCIMapLayerExt {

    private Integer mapLayX;
    private Boolean selectable;
    private Boolean show;

    public Integer getMapLayX() {
        return mapLayX;
    }

    public Boolean getSelectable() {
        return selectable;
    }

    public Boolean getShow() {
        return show;
    }
}
