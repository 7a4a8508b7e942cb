/*
 * Holds five nullable Integer values of a product's status, reached through HCIProduct.getStat,
 * with no setters.
 */
package de.talnolor.hci.model;

/**
 * The status of a product: counts and icons.
 */
public class HCIProductStatus {

    /**
     * Each stays null when absent, so sums or comparisons need a null check first.
     */
    private Integer cncl;
    private Integer cnt;
    private Integer himIcoX;
    private Integer ont;
    private Integer rtIcoX;

    public Integer getCncl() {
        return cncl;
    }

    public Integer getCnt() {
        return cnt;
    }

    public Integer getHimIcoX() {
        return himIcoX;
    }

    public Integer getOnt() {
        return ont;
    }

    public Integer getRtIcoX() {
        return rtIcoX;
    }
}
