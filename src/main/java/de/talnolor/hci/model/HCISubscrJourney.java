/*
 * Describes a subscription of one journey, identified by jid, between two stops given as the
 * location and time pairs aLoc/aTime and dLoc/dTime. It also holds the journey's reporting
 * thresholds, watched changes and service days. Every field has a getter and a setter without
 * checks.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A subscription of one journey between two of its stops.
 */
public class HCISubscrJourney {

    private HCILocation aLoc;
    /**
     * aTime and dTime are strings, so no time format is checked or parsed here; they are stored
     * and returned unchanged.
     */
    private String aTime;
    private HCILocation dLoc;
    private String dTime;
    private HCISubscrHysteresisCon hysteresis;
    private String jid;
    /**
     * Only monitorFlags starts non-null; its getter returns this same list, so adding flags to it
     * updates this subscription without a setter call.
     */
    private List<HCISubscrMonitorFlags> monitorFlags = new ArrayList<>();
    private HCISubscrDays serviceDays;

    public HCILocation getALoc() {
        return aLoc;
    }

    public void setALoc(HCILocation aLoc) {
        this.aLoc = aLoc;
    }

    public String getATime() {
        return aTime;
    }

    public void setATime(String aTime) {
        this.aTime = aTime;
    }

    public HCILocation getDLoc() {
        return dLoc;
    }

    public void setDLoc(HCILocation dLoc) {
        this.dLoc = dLoc;
    }

    public String getDTime() {
        return dTime;
    }

    public void setDTime(String dTime) {
        this.dTime = dTime;
    }

    public HCISubscrHysteresisCon getHysteresis() {
        return hysteresis;
    }

    public void setHysteresis(HCISubscrHysteresisCon hysteresis) {
        this.hysteresis = hysteresis;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public List<HCISubscrMonitorFlags> getMonitorFlags() {
        return monitorFlags;
    }

    public void setMonitorFlags(List<HCISubscrMonitorFlags> monitorFlags) {
        this.monitorFlags = monitorFlags;
    }

    public HCISubscrDays getServiceDays() {
        return serviceDays;
    }

    public void setServiceDays(HCISubscrDays serviceDays) {
        this.serviceDays = serviceDays;
    }
}
