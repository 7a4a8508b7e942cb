/*
 * Holds found locations and common data; the location match result reuses this type for its match
 * field.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Locations found, with their common data.
 */
public class HCIServiceResult_LocSearch extends HCIServiceResult {

    private HCICommon common;
    private List<HCILocation> locL = new ArrayList<>();

    public HCICommon getCommon() {
        return common;
    }

    public List<HCILocation> getLocL() {
        return locL;
    }
}
