package de.talnolor.hci.model;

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
