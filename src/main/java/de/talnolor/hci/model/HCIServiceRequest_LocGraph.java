/*
 * Holds a location graph request: the locations, journey filters and two flags, findAequivalent
 * and getPasslist.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The request of the service method LocGraph.
 */
public class HCIServiceRequest_LocGraph extends HCIServiceRequest {

    private Boolean findAequivalent;
    private Boolean getPasslist;
    /**
     * Both lists start empty, so a list that is never set reads as empty, not null. Their setters
     * store the given list by reference and accept null.
     */
    private List<HCIJourneyFilter> jnyFltrL = new ArrayList<>();
    private List<HCILocation> locL = new ArrayList<>();

    public void setFindAequivalent(Boolean findAequivalent) {
        this.findAequivalent = findAequivalent;
    }

    public void setGetPasslist(Boolean getPasslist) {
        this.getPasslist = getPasslist;
    }

    public void setJnyFltrL(List<HCIJourneyFilter> jnyFltrL) {
        this.jnyFltrL = jnyFltrL;
    }

    public void setLocL(List<HCILocation> locL) {
        this.locL = locL;
    }
}
