/*
 * Holds a journey details answer: the journey, global messages, the fpB and fpE strings and common
 * data, readable only through getters.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a journey details request.
 */
public class HCIServiceResult_JourneyDetails extends HCIServiceResult {

    private HCICommon common;
    private String fpB;
    private String fpE;
    /**
     * Starts empty, so on a new object getGlobMsgL returns an empty list rather than null.
     */
    private List<HCIMessage> globMsgL = new ArrayList<>();
    private HCIJourney journey;

    public HCICommon getCommon() {
        return common;
    }

    public String getFpB() {
        return fpB;
    }

    public String getFpE() {
        return fpE;
    }

    public List<HCIMessage> getGlobMsgL() {
        return globMsgL;
    }

    public HCIJourney getJourney() {
        return journey;
    }
}
