/*
 * Holds one push channel of a subscription user as plain mutable fields, each with a getter and a
 * setter and no checks. The two lists start empty, so a fresh channel returns empty lists rather
 * than null until a setter replaces them.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A push channel: id, name, address, kind, language, options and subscription kinds.
 */
public class HCISubscrChannel {

    private Boolean active;
    private String address;
    private String channelId;
    private String language;
    private String name;
    private List<HCISubscrChannelOption> options = new ArrayList<>();
    private List<HCISubscrType> subscrTypes = new ArrayList<>();
    private HCISubscrChannelType type;

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the held list itself, not a copy, so adding to it changes this channel's options;
     * after setOptions(null) this returns null.
     */
    public List<HCISubscrChannelOption> getOptions() {
        return options;
    }

    public void setOptions(List<HCISubscrChannelOption> options) {
        this.options = options;
    }

    public List<HCISubscrType> getSubscrTypes() {
        return subscrTypes;
    }

    /**
     * Stores the given list by reference, so later changes the caller makes to it show through
     * getSubscrTypes.
     */
    public void setSubscrTypes(List<HCISubscrType> subscrTypes) {
        this.subscrTypes = subscrTypes;
    }

    public HCISubscrChannelType getType() {
        return type;
    }

    public void setType(HCISubscrChannelType type) {
        this.type = type;
    }
}
