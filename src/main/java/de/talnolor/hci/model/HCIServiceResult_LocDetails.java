/*
 * Holds a location details answer: the found locations with common data. GetLocL returns the
 * internal list, which is empty on a new object.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a location details request.
 */
public class HCIServiceResult_LocDetails extends HCIServiceResult {

    private HCICommon common;
    private List<HCILocation> locL = new ArrayList<>();

    public HCICommon getCommon() {
        return common;
    }

    public List<HCILocation> getLocL() {
        return locL;
    }
}
