/*
 * Holds the shared tables of one result, which other model objects point into by integer index, so
 * an object stores a number such as prodX instead of a copy of the product. Every list field
 * starts as an empty ArrayList, and each getter hands out that same list rather than a copy, so a
 * caller that adds to or clears it changes this object for every later reader. An index only makes
 * sense against the lists of the HCICommon that came with it.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The data a result shares among its parts; the parts refer to its lists by index (locX, prodX,
 * remX, icoX, ...).
 */
public class HCICommon {

    private List<HCIEvent> evtL = new ArrayList<>();
    private List<HCIGraph> graphL = new ArrayList<>();
    private List<HCIHimMessage> himL = new ArrayList<>();
    /**
     * Icons that icoX fields point into; position 3 here is what icoX 3 resolves to.
     */
    private List<HCIIcon> icoL = new ArrayList<>();
    private List<HCIDrawableLineStyle> lDrawStyleL = new ArrayList<>();
    /**
     * Locations that locX fields point into, such as HCIEventLocation.locX.
     */
    private List<HCILocation> locL = new ArrayList<>();
    private List<HCIMapLayer> mapLayerL = new ArrayList<>();
    private List<HCIOperator> opL = new ArrayList<>();
    /**
     * Products that prodX fields point into, as in HCIJourney and HCIGisRoute.
     */
    private List<HCIProduct> prodL = new ArrayList<>();
    /**
     * Remarks that remX fields point into.
     */
    private List<HCIRemark> remL = new ArrayList<>();
    private List<HCIRevitalizedLocation> reqLocL = new ArrayList<>();
    private List<HCISubGraph> subGraphL = new ArrayList<>();
    private List<HCITrafficMessage> trffMsgL = new ArrayList<>();
    private List<HCIUrl> urlL = new ArrayList<>();
    private List<HCIView> viewL = new ArrayList<>();
    private List<HCIPolyline> polyL = new ArrayList<>();

    public List<HCIEvent> getEvtL() {
        return evtL;
    }

    public List<HCIGraph> getGraphL() {
        return graphL;
    }

    public List<HCIHimMessage> getHimL() {
        return himL;
    }

    public List<HCIIcon> getIcoL() {
        return icoL;
    }

    public List<HCIDrawableLineStyle> getLDrawStyleL() {
        return lDrawStyleL;
    }

    public List<HCILocation> getLocL() {
        return locL;
    }

    public List<HCIMapLayer> getMapLayerL() {
        return mapLayerL;
    }

    public List<HCIOperator> getOpL() {
        return opL;
    }

    public List<HCIProduct> getProdL() {
        return prodL;
    }

    public List<HCIRemark> getRemL() {
        return remL;
    }

    public List<HCIRevitalizedLocation> getReqLocL() {
        return reqLocL;
    }

    public List<HCISubGraph> getSubGraphL() {
        return subGraphL;
    }

    public List<HCITrafficMessage> getTrffMsgL() {
        return trffMsgL;
    }

    public List<HCIUrl> getUrlL() {
        return urlL;
    }

    public List<HCIView> getViewL() {
        return viewL;
    }

    public List<HCIPolyline> getPolyL() {
        return polyL;
    }
}
