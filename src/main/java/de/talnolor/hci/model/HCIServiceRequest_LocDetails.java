package de.talnolor.hci.model;

import java.util.List;

public class HCIServiceRequest_LocDetails extends HCIServiceRequest {

    private List<HCILocation> locL;

    public void setLocL(List<HCILocation> locL) {
        this.locL = locL;
    }
}
