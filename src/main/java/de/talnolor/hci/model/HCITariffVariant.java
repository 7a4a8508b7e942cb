package de.talnolor.hci.model;

/**
 * A variant of a tariff search: its text and the tariff context to ask for it.
 */
public class HCITariffVariant {

    private String text;
    private String trfCtx;

    public String getText() {
        return text;
    }

    public String getTrfCtx() {
        return trfCtx;
    }
}
