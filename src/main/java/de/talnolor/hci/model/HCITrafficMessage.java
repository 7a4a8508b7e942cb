/*
 * Holds one road traffic message as read-only data. locX, icoX and tmid are boxed Integers that
 * read null when absent, and polyG carries the message's polyline group.
 */
package de.talnolor.hci.model;

/**
 * A road traffic message with its location and polyline.
 */
public class HCITrafficMessage {

    private String desc;
    private Integer icoX;
    private Integer locX;
    private String name;
    private HCIPolylineGroup polyG;
    private Integer tmid;

    public String getDesc() {
        return desc;
    }

    public Integer getIcoX() {
        return icoX;
    }

    public Integer getLocX() {
        return locX;
    }

    public String getName() {
        return name;
    }

    public HCIPolylineGroup getPolyG() {
        return polyG;
    }

    public Integer getTmid() {
        return tmid;
    }
}
