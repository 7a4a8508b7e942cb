package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a location geo position request: locations and events in the area.
 */
public class HCIServiceResult_LocGeoPos extends HCIServiceResult {

    private HCICommon common;
    private List<HCIEventLocation> evtLocL = new ArrayList<>();
    private List<HCILocation> locL = new ArrayList<>();

    public HCICommon getCommon() {
        return common;
    }

    public List<HCIEventLocation> getEvtLocL() {
        return evtLocL;
    }

    public List<HCILocation> getLocL() {
        return locL;
    }
}
