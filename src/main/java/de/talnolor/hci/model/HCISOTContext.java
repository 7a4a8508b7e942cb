package de.talnolor.hci.model;

/**
 * Where the traveller is in a search on trip, with the time it was computed for.
 */
public class HCISOTContext {

    private String calcDate;
    private String calcTime;
    private Integer cnLocX;
    private Integer ctLocX;
    private HCISOTMode locMode;
    private Integer pLocX;
    private String tName;

    public String getCalcDate() {
        return calcDate;
    }

    public String getCalcTime() {
        return calcTime;
    }

    public Integer getCnLocX() {
        return cnLocX;
    }

    public Integer getCtLocX() {
        return ctLocX;
    }

    public HCISOTMode getLocMode() {
        return locMode;
    }

    public Integer getPLocX() {
        return pLocX;
    }

    public String getTName() {
        return tName;
    }
}
