package de.talnolor.hci.model;

import java.util.List;

/**
 * The data a result shares among its parts; the parts refer to its lists by index (locX, prodX,
 * remX, icoX, ...).
 */
public class HCICommon {

    private List<HCIEvent> evtL;
    private List<HCIGraph> graphL;
    private List<HCIHimMessage> himL;
    private List<HCIIcon> icoL;
    private List<HCIDrawableLineStyle> lDrawStyleL;
    private List<HCILocation> locL;
    private List<HCIMapLayer> mapLayerL;
    private List<HCIOperator> opL;
    private List<HCIProduct> prodL;
    private List<HCIRemark> remL;
    private List<HCIRevitalizedLocation> reqLocL;
    private List<HCISubGraph> subGraphL;
    private List<HCITrafficMessage> trffMsgL;
    private List<HCIUrl> urlL;
    private List<HCIView> viewL;
    private List<HCIPolyline> polyL;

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
