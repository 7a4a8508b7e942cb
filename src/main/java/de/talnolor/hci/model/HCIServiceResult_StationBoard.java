/*
 * Holds a station board answer: the journeys, global messages, the board type and common data.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A station board: the departing or arriving journeys.
 */
public class HCIServiceResult_StationBoard extends HCIServiceResult {

    private HCICommon common;
    private List<HCIMessage> globMsgL = new ArrayList<>();
    /**
     * Starts empty; getJnyL returns the internal list, not a copy, so callers share it.
     */
    private List<HCIJourney> jnyL = new ArrayList<>();
    private HCIStationBoardType type;

    public HCICommon getCommon() {
        return common;
    }

    public List<HCIMessage> getGlobMsgL() {
        return globMsgL;
    }

    public List<HCIJourney> getJnyL() {
        return jnyL;
    }

    public HCIStationBoardType getType() {
        return type;
    }
}
