package de.talnolor.hci.model;

/**
 * Request of a shareable text of a trip (method ShareTrip): the trip by its reconstruction
 * context, with the start and destination that were searched.
 */
public class HCIServiceRequest_ShareTrip extends HCIServiceRequest {

    private String ctxRecon;
    private HCILocation depLoc;
    private HCILocation arrLoc;

    public void setCtxRecon(String ctxRecon) {
        this.ctxRecon = ctxRecon;
    }

    public void setDepLoc(HCILocation depLoc) {
        this.depLoc = depLoc;
    }

    public void setArrLoc(HCILocation arrLoc) {
        this.arrLoc = arrLoc;
    }
}
