package de.talnolor.hci.model;

/**
 * The request of a station board (method StationBoard): the departures or arrivals at a stop from
 * a date and time on.
 */
public class HCIServiceRequest_StationBoard extends HCIServiceRequest {

    private HCILocation stbLoc;
    private String date;
    private String time;
    private HCIStationBoardType type;
    private Integer maxJny;

    public void setStbLoc(HCILocation stbLoc) {
        this.stbLoc = stbLoc;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(HCIStationBoardType type) {
        this.type = type;
    }

    public void setMaxJny(Integer maxJny) {
        this.maxJny = maxJny;
    }
}
