package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a journey geo position request: the journeys inside the area.
 */
public class HCIServiceResult_JourneyGeoPos extends HCIServiceResult {

    private HCICommon common;
    private List<HCIJourney> jnyL = new ArrayList<>();
    private String fpB;
    private String fpE;

    public HCICommon getCommon() {
        return common;
    }

    public List<HCIJourney> getJnyL() {
        return jnyL;
    }

    public String getFpB() {
        return fpB;
    }

    public String getFpE() {
        return fpE;
    }
}
