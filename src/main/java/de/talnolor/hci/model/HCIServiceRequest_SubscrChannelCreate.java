/*
 * Holds the data for creating a subscription channel: address, language, options, subscription
 * types, user id and channel type. Every field can only be written, through its setter.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The request of the subscription service method SubscrChannelCreate.
 */
public class HCIServiceRequest_SubscrChannelCreate extends HCIServiceRequest {

    private String address;
    private String language;
    /**
     * Options and subscrTypes start as empty lists. Their setters store the passed list by
     * reference, so a field can hold an empty list or null.
     */
    private List<HCISubscrChannelOption> options = new ArrayList<>();
    private List<HCISubscrType> subscrTypes = new ArrayList<>();
    private String userId;
    private HCISubscrChannelType type;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOptions(List<HCISubscrChannelOption> options) {
        this.options = options;
    }

    public void setSubscrTypes(List<HCISubscrType> subscrTypes) {
        this.subscrTypes = subscrTypes;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setType(HCISubscrChannelType type) {
        this.type = type;
    }
}
