package de.talnolor.hci.model;

import java.util.List;

/**
 * Locations found, with their common data.
 */
public class HCIServiceResult_LocSearch extends HCIServiceResult {

    private HCICommon common;
    private List<HCILocation> locL;

    public HCICommon getCommon() {
        return common;
    }

    public List<HCILocation> getLocL() {
        return locL;
    }
}
