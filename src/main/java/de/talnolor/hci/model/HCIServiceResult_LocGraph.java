/*
 * Holds a location graph answer: product graphs, two lists of Integer references named
 * locStartEndRefL and locStopRefL, and common data.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a location graph request: the products serving the locations.
 */
public class HCIServiceResult_LocGraph extends HCIServiceResult {

    private HCICommon common;
    /**
     * Both Integer lists start empty, and the class never checks or interprets their values.
     */
    private List<Integer> locStartEndRefL = new ArrayList<>();
    private List<Integer> locStopRefL = new ArrayList<>();
    private List<HCIProductGraph> prodGraphL = new ArrayList<>();

    public HCICommon getCommon() {
        return common;
    }

    public List<Integer> getLocStartEndRefL() {
        return locStartEndRefL;
    }

    public List<Integer> getLocStopRefL() {
        return locStopRefL;
    }

    public List<HCIProductGraph> getProdGraphL() {
        return prodGraphL;
    }
}
