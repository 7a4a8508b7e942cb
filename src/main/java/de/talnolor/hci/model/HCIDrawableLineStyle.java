package de.talnolor.hci.model;

/**
 * Style of a line on the map: kind, colours, start and end icons and z index.
 */
public class HCIDrawableLineStyle {

    private HCIColor bg;
    private HCIColor brd;
    private Integer eIcoX;
    private Integer sIcoX;
    private HCIDrawableLineStyleType type;
    private Integer zIdx;

    public HCIColor getBg() {
        return bg;
    }

    public HCIColor getBrd() {
        return brd;
    }

    public Integer getEIcoX() {
        return eIcoX;
    }

    public Integer getSIcoX() {
        return sIcoX;
    }

    public HCIDrawableLineStyleType getType() {
        return type;
    }

    public Integer getZIdx() {
        return zIdx;
    }
}
