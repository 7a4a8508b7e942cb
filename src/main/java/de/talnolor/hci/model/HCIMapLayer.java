/*
 * Describes one map layer as read from a response, with no setters: a tile url with its subd list,
 * a zoom range, two HCIGeoRect areas and display values such as alpha and lbl.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A map layer: tile url, zoom range, extent and labels.
 */
public class HCIMapLayer {

    private Integer alpha;
    private String attrb;
    private HCIGeoRect extent;
    private Integer icoX;
    private String id;
    private HCIGeoRect initBBox;
    private String lbl;
    /**
     * Starts empty, so a layer without subd gives an empty list rather than null.
     */
    private List<String> subd = new ArrayList<>();
    private String url;
    /**
     * zoomMin and zoomMax are nullable Integers that may be null when absent; this class never
     * compares them with each other.
     */
    private Integer zoomMax;
    private Integer zoomMin;

    public Integer getAlpha() {
        return alpha;
    }

    public String getAttrb() {
        return attrb;
    }

    public HCIGeoRect getExtent() {
        return extent;
    }

    public Integer getIcoX() {
        return icoX;
    }

    public String getId() {
        return id;
    }

    public HCIGeoRect getInitBBox() {
        return initBBox;
    }

    public String getLbl() {
        return lbl;
    }

    public List<String> getSubd() {
        return subd;
    }

    public String getUrl() {
        return url;
    }

    public Integer getZoomMax() {
        return zoomMax;
    }

    public Integer getZoomMin() {
        return zoomMin;
    }
}
