/*
 * Holds the fields of an HCI tariff price. getAmount returns the prefix, getScale returns the
 * numeric amount, or -1 when it is null, and getFormatted returns the suffix. fromPrice maps a
 * null source to null.
 */
package app.talnolor.journey;

import app.push.subscription.Price;

import de.talnolor.hci.model.HCITariffPrice;

public class TariffPrice implements Price {
    public final String prefix;
    public final String suffix;
    public final String currency;
    public final Integer amount;

    public TariffPrice(HCITariffPrice price) {
        this.amount = price.getAmount();
        this.prefix = price.getPrefix();
        this.suffix = price.getSuffix();
        this.currency = price.getCurrency();
        // The upper bound is read but not stored.
        price.getUpperBound();
    }

    public static Price fromPrice(HCITariffPrice price) {
        return price != null ? new TariffPrice(price) : null;
    }

    @Override
    public String getAmount() {
        return prefix;
    }

    @Override
    public int getScale() {
        // A null amount is reported as -1.
        return amount != null ? amount : -1;
    }

    @Override
    public String getFormatted() {
        return suffix;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

}
