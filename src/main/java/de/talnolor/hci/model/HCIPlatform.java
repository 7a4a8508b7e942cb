package de.talnolor.hci.model;

public class HCIPlatform {

    private String txt;
    private HCIPlatformType type;

    public String getTxt() {
        return txt;
    }

    public HCIPlatformType getType() {
        return type;
    }
}
