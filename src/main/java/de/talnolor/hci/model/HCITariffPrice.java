/*
 * Holds a price as read-only data. amount is an Integer and may be null; prefix, suffix and
 * upperBound are plain strings, and nothing here formats them or combines them with the amount.
 */
package de.talnolor.hci.model;

/**
 * A price: amount (in cents), currency, prefix and suffix.
 */
public class HCITariffPrice {

    private Integer amount;
    private String currency;
    private String prefix;
    private String suffix;
    private String upperBound;

    public Integer getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getUpperBound() {
        return upperBound;
    }
}
