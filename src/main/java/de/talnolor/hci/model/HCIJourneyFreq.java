package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * How often a journey runs, with its other journeys.
 */
public class HCIJourneyFreq {

    private List<HCIJourney> jnyL = new ArrayList<>();
    private Integer maxC;
    private Integer minC;

    public List<HCIJourney> getJnyL() {
        return jnyL;
    }

    public Integer getMaxC() {
        return maxC;
    }

    public Integer getMinC() {
        return minC;
    }
}
