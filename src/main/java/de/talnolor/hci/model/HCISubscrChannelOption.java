/*
 * Pairs one option kind with its text value; both are plain mutable fields that start as null and
 * are set and read without checks.
 */
package de.talnolor.hci.model;

/**
 * An option of a push channel.
 */
public class HCISubscrChannelOption {

    private HCISubscrChannelOptionType type;
    private String value;

    public HCISubscrChannelOptionType getType() {
        return type;
    }

    public void setType(HCISubscrChannelOptionType type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
