/*
 * Ties an event to a location by two indexes, eventX and locX, with date and time kept as text.
 */
package de.talnolor.hci.model;

/**
 * An event at a location and time.
 */
public class HCIEventLocation {

    private String date;
    private Integer eventX;
    private Integer locX;
    private String time;

    public String getDate() {
        return date;
    }

    public Integer getEventX() {
        return eventX;
    }

    public Integer getLocX() {
        return locX;
    }

    public String getTime() {
        return time;
    }
}
