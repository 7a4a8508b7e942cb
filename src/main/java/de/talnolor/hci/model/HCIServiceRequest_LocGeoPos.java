/*
 * Holds a location geo position request: an area given by rect or ring, flags for events and POIs,
 * a period, a result limit, and date and time strings. Fields are written only through setters and
 * start null.
 */
package de.talnolor.hci.model;

/**
 * The request of the service method LocGeoPos.
 */
public class HCIServiceRequest_LocGeoPos extends HCIServiceRequest {

    private Boolean getEvents;
    private Boolean getPOIs;
    private Integer period;
    private HCIGeoRect rect;
    private HCIGeoRing ring;
    /**
     * Integer, not int, so an unset limit stays null instead of becoming 0.
     */
    private Integer maxLoc;
    private String date;
    private String time;

    public void setGetEvents(Boolean getEvents) {
        this.getEvents = getEvents;
    }

    public void setGetPOIs(Boolean getPOIs) {
        this.getPOIs = getPOIs;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public void setRect(HCIGeoRect rect) {
        this.rect = rect;
    }

    public void setRing(HCIGeoRing ring) {
        this.ring = ring;
    }

    public void setMaxLoc(Integer maxLoc) {
        this.maxLoc = maxLoc;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
