package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Zones a booking object is valid in, as indexes into the fare entities.
 */
public class HCIBookingSpaceValidity {

    private List<Integer> VL = new ArrayList<>();
    private Integer OS;
    private Integer DS;

    public List<Integer> getVL() {
        return VL;
    }

    public Integer getOS() {
        return OS;
    }

    public Integer getDS() {
        return DS;
    }
}
