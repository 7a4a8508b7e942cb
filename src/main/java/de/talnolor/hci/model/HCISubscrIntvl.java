/*
 * Describes a subscription of connections between a departure and an arrival location over an
 * interval, optionally through via locations and limited by journey filters. Locations, time,
 * period, service days and the three lists can be read and replaced. The lists start empty and are
 * returned as the held objects, not copies.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A subscription of all connections between two locations in an interval.
 */
public class HCISubscrIntvl {

    private HCILocation arrLoc;
    private HCILocation depLoc;
    private HCISubscrHysteresisCon hysteresis;
    private List<HCIJourneyFilter> jnyFltrL = new ArrayList<>();
    private List<HCISubscrMonitorFlags> monitorFlags = new ArrayList<>();
    /**
     * period is an Integer with no unit or range enforced here, and time is a plain string, so
     * their format is up to whoever sets them.
     */
    private Integer period;
    private HCISubscrDays serviceDays;
    private String time;
    /**
     * As a list, viaLocL keeps the order in which locations were stored and does not remove
     * duplicates.
     */
    private List<HCILocation> viaLocL = new ArrayList<>();

    public HCILocation getArrLoc() {
        return arrLoc;
    }

    public void setArrLoc(HCILocation arrLoc) {
        this.arrLoc = arrLoc;
    }

    public HCILocation getDepLoc() {
        return depLoc;
    }

    public void setDepLoc(HCILocation depLoc) {
        this.depLoc = depLoc;
    }

    public HCISubscrHysteresisCon getHysteresis() {
        return hysteresis;
    }

    public List<HCIJourneyFilter> getJnyFltrL() {
        return jnyFltrL;
    }

    public void setJnyFltrL(List<HCIJourneyFilter> jnyFltrL) {
        this.jnyFltrL = jnyFltrL;
    }

    public List<HCISubscrMonitorFlags> getMonitorFlags() {
        return monitorFlags;
    }

    public void setMonitorFlags(List<HCISubscrMonitorFlags> monitorFlags) {
        this.monitorFlags = monitorFlags;
    }

    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public HCISubscrDays getServiceDays() {
        return serviceDays;
    }

    public void setServiceDays(HCISubscrDays serviceDays) {
        this.serviceDays = serviceDays;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<HCILocation> getViaLocL() {
        return viaLocL;
    }

    public void setViaLocL(List<HCILocation> viaLocL) {
        this.viaLocL = viaLocL;
    }
}
