package de.talnolor.hci.model;

/**
 * The days a journey or connection runs: texts and a bit mask (hex).
 */
public class HCIServiceDays {

    private Integer fLocX;
    private String sDaysB;
    private String sDaysI;
    private String sDaysR;
    private Integer tLocX;

    public Integer getFLocX() {
        return fLocX;
    }

    public String getSDaysB() {
        return sDaysB;
    }

    public String getSDaysI() {
        return sDaysI;
    }

    public String getSDaysR() {
        return sDaysR;
    }

    public Integer getTLocX() {
        return tLocX;
    }
}
