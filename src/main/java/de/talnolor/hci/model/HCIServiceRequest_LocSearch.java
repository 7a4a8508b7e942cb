/*
 * Holds a location search request with flags for POIs and stops and a maxLoc limit, all null until
 * their setters are called.
 */
package de.talnolor.hci.model;

/**
 * The request of the service method LocSearch.
 */
public class HCIServiceRequest_LocSearch extends HCIServiceRequest {

    private Boolean getPOIs;
    private Boolean getStops;
    private Integer maxLoc;

    public void setGetPOIs(Boolean getPOIs) {
        this.getPOIs = getPOIs;
    }

    public void setGetStops(Boolean getStops) {
        this.getStops = getStops;
    }

    public void setMaxLoc(Integer maxLoc) {
        this.maxLoc = maxLoc;
    }
}
