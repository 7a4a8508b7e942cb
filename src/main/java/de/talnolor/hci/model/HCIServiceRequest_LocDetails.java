/*
 * Holds a location details request: the locations asked about and the getTariff flag.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The request of the service method LocDetails.
 */
public class HCIServiceRequest_LocDetails extends HCIServiceRequest {

    /**
     * Empty by default; setLocL keeps the passed list itself, not a copy.
     */
    private List<HCILocation> locL = new ArrayList<>();
    private Boolean getTariff;

    public void setLocL(List<HCILocation> locL) {
        this.locL = locL;
    }

    public void setGetTariff(Boolean getTariff) {
        this.getTariff = getTariff;
    }
}
