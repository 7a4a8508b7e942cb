/*
 * Carries the options of a GisRoute service request; a caller sets them and places the object in
 * an HCIServiceRequestFrame through setReq.
 */
package de.talnolor.hci.model;

/**
 * The request of the service method GisRoute.
 */
public class HCIServiceRequest_GisRoute extends HCIServiceRequest {

    private String gisCtx;
    /**
     * The three flags are boxed Booleans, so an unset flag stays null, which is distinct from
     * false.
     */
    private Boolean getDescription;
    private Boolean getPolyline;
    private Boolean getEco;

    public void setGisCtx(String gisCtx) {
        this.gisCtx = gisCtx;
    }

    public void setGetDescription(Boolean getDescription) {
        this.getDescription = getDescription;
    }

    public void setGetPolyline(Boolean getPolyline) {
        this.getPolyline = getPolyline;
    }

    public void setGetEco(Boolean getEco) {
        this.getEco = getEco;
    }
}
