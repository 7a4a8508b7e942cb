/*
 * Holds the values of one booking object behind getters only; nothing here sets a field, so each
 * getter returns null until the fields are filled, and nested objects come back as the instances
 * the fields hold.
 */
package de.talnolor.hci.model;

/**
 * One bookable object of a tariff result: price, levels and validity, with indexes into the fare
 * entities.
 */
public class HCIBookingObj {

    /**
     * Boxed Integer and Boolean types let each value stay null when absent, so callers must check
     * before unboxing.
     */
    private Integer CT;
    private Boolean FF;
    private HCIBookingFareParams FP;
    private String FS;
    private Integer LVL;
    private HCIBookingPrice PRC;
    private Integer PRD;
    private String P;
    private HCIBookingSpaceValidity SV;
    private HCIBookingTimeValidity TV;

    public Integer getCT() {
        return CT;
    }

    public Boolean getFF() {
        return FF;
    }

    public HCIBookingFareParams getFP() {
        return FP;
    }

    public String getFS() {
        return FS;
    }

    public Integer getLVL() {
        return LVL;
    }

    public HCIBookingPrice getPRC() {
        return PRC;
    }

    public Integer getPRD() {
        return PRD;
    }

    public String getP() {
        return P;
    }

    public HCIBookingSpaceValidity getSV() {
        return SV;
    }

    public HCIBookingTimeValidity getTV() {
        return TV;
    }
}
