package de.talnolor.hci.model;

/**
 * A platform: its text and kind.
 */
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
