package de.talnolor.hci.model;

import java.util.List;

public class HCIBookingSpaceValidity {

    private List<Integer> VL;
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
