/*
 * Holds one way the server read a one-field search: type says which kind (CON, STB_ARR or
 * STB_DEP), and three Integer lists refer to departure, arrival and via locations.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One reading of a one-field search input: its kind and locations.
 */
public class HCIOneFieldSearchRequest {

    /**
     * Each list starts empty, so a missing key leaves an empty list rather than null.
     */
    private List<Integer> arrLocRefL = new ArrayList<>();
    private List<Integer> depLocRefL = new ArrayList<>();
    private HCIOneFieldSearchRequestType type;
    private List<Integer> viaLocRefL = new ArrayList<>();

    public List<Integer> getArrLocRefL() {
        return arrLocRefL;
    }

    public List<Integer> getDepLocRefL() {
        return depLocRefL;
    }

    public HCIOneFieldSearchRequestType getType() {
        return type;
    }

    public List<Integer> getViaLocRefL() {
        return viaLocRefL;
    }
}
