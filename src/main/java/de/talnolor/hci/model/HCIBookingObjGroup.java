package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of booking objects, found by its path, and its sub groups.
 */
public class HCIBookingObjGroup {

    private List<HCIBookingObjGroup> BOGL = new ArrayList<>();
    private List<HCIBookingObj> BOL = new ArrayList<>();
    private String P;

    public List<HCIBookingObjGroup> getBOGL() {
        return BOGL;
    }

    public List<HCIBookingObj> getBOL() {
        return BOL;
    }

    public String getP() {
        return P;
    }
}
