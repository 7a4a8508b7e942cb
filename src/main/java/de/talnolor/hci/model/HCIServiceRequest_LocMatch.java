package de.talnolor.hci.model;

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
