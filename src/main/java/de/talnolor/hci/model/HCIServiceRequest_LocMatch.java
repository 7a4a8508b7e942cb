package de.talnolor.hci.model;

/**
 * The request of the service method LocMatch.
 */
public class HCIServiceRequest_LocMatch extends HCIServiceRequest {

    private HCILocation loc;
    private Integer maxLoc;

    public void setLoc(HCILocation loc) {
        this.loc = loc;
    }

    public void setMaxLoc(Integer maxLoc) {
        this.maxLoc = maxLoc;
    }
}
