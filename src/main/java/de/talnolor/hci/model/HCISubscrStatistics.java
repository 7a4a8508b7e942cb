/*
 * Describes a subscription of the messages of one region, identified by regExtId, narrowed by
 * journey filters and watched changes, and limited to service days.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A subscription of the messages of a region.
 */
public class HCISubscrStatistics {

    /**
     * jnyFltrL has no setter; callers change the filters by adding to the list its getter returns,
     * which starts empty.
     */
    private List<HCIJourneyFilter> jnyFltrL = new ArrayList<>();
    private List<HCISubscrMonitorFlags> monitorFlags = new ArrayList<>();
    private Integer regExtId;
    private HCISubscrDays serviceDays;

    public List<HCIJourneyFilter> getJnyFltrL() {
        return jnyFltrL;
    }

    public List<HCISubscrMonitorFlags> getMonitorFlags() {
        return monitorFlags;
    }

    public void setMonitorFlags(List<HCISubscrMonitorFlags> monitorFlags) {
        this.monitorFlags = monitorFlags;
    }

    public Integer getRegExtId() {
        return regExtId;
    }

    public void setRegExtId(Integer regExtId) {
        this.regExtId = regExtId;
    }

    public HCISubscrDays getServiceDays() {
        return serviceDays;
    }

    public void setServiceDays(HCISubscrDays serviceDays) {
        this.serviceDays = serviceDays;
    }
}
