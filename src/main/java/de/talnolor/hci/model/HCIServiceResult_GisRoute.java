package de.talnolor.hci.model;

/**
 * The result of a GIS route request: the way and its common data.
 */
public class HCIServiceResult_GisRoute extends HCIServiceResult {

    private HCICommon common;
    private HCIGisRoute gis;

    public HCICommon getCommon() {
        return common;
    }

    public HCIGisRoute getGis() {
        return gis;
    }
}
