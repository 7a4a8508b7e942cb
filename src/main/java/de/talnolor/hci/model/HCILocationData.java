package de.talnolor.hci.model;

/**
 * A location with a date and time, as departure or arrival.
 */
public class HCILocationData {

    private HCILocation loc;
    private HCILocationDataType type;
    private String date;
    private String time;

    public void setLoc(HCILocation loc) {
        this.loc = loc;
    }

    public void setType(HCILocationDataType type) {
        this.type = type;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
