/*
 * Describes an icon: resource names, shape, texts, three colours and a z index, all null until
 * set.
 */
package de.talnolor.hci.model;

/**
 * An icon: resource, text, shape and colours.
 */
public class HCIIcon {

    private HCIColor bg;
    private HCIColor brd;
    private HCIColor fg;
    private String res;
    /**
     * shpRes is a resource name as text, while shp is an enum value of HCIShapeType.
     */
    private String shpRes;
    private HCIShapeType shp;
    private String txtS;
    private String txt;
    /**
     * An Integer, so null is possible when no z index was set.
     */
    private Integer zIdx;

    public HCIColor getBg() {
        return bg;
    }

    public HCIColor getBrd() {
        return brd;
    }

    public HCIColor getFg() {
        return fg;
    }

    public String getRes() {
        return res;
    }

    public String getShpRes() {
        return shpRes;
    }

    public HCIShapeType getShp() {
        return shp;
    }

    public String getTxtS() {
        return txtS;
    }

    public String getTxt() {
        return txt;
    }

    public Integer getZIdx() {
        return zIdx;
    }
}
