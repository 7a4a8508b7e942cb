/*
 * Describes a subscription of a single connection: the ctxRecon text, when changes are reported,
 * which kinds of change are watched, and on which days. Every field has a getter and a setter with
 * no checks; only monitorFlags starts non-null, as an empty list.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A subscription of one connection, by its reconstruction.
 */
public class HCISubscrCon {

    private String ctxRecon;
    private HCISubscrHysteresisCon hysteresis;
    private List<HCISubscrMonitorFlags> monitorFlags = new ArrayList<>();
    private HCISubscrDays serviceDays;

    public String getCtxRecon() {
        return ctxRecon;
    }

    public void setCtxRecon(String ctxRecon) {
        this.ctxRecon = ctxRecon;
    }

    public HCISubscrHysteresisCon getHysteresis() {
        return hysteresis;
    }

    public void setHysteresis(HCISubscrHysteresisCon hysteresis) {
        this.hysteresis = hysteresis;
    }

    /**
     * Returns the held list, so adding a flag here changes this subscription without a setter
     * call.
     */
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
