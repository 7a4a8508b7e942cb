package de.talnolor.hci.model;

/**
 * The reconstruction context of one trip, optionally with the date and time it is asked for.
 */
public class HCIReconstruction {

    private String ctx;
    private String date;
    private String time;

    public void setCtx(String ctx) {
        this.ctx = ctx;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
