/*
 * Holds a subscription update request: the subscription id and user id, its channels, a status,
 * and slots for conSubscr, intvlSubscr, jnySubscr and statSubscr. Unlike the create request it has
 * no rssSubscr field. All fields are set only through setters, and nothing checks which
 * combination is filled.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The request of the subscription service method SubscrUpdate.
 */
public class HCIServiceRequest_SubscrUpdate extends HCIServiceRequest {

    /**
     * Starts empty; setChannels stores the caller's list by reference.
     */
    private List<HCISubscrChannel> channels = new ArrayList<>();
    private HCISubscrCon conSubscr;
    private HCISubscrIntvl intvlSubscr;
    private HCISubscrJourney jnySubscr;
    private HCISubscrStatistics statSubscr;
    /**
     * Integer, so it can stay null when unset.
     */
    private Integer subscrId;
    private String userId;
    private HCISubscrStatus status;

    public void setChannels(List<HCISubscrChannel> channels) {
        this.channels = channels;
    }

    public void setConSubscr(HCISubscrCon conSubscr) {
        this.conSubscr = conSubscr;
    }

    public void setIntvlSubscr(HCISubscrIntvl intvlSubscr) {
        this.intvlSubscr = intvlSubscr;
    }

    public void setJnySubscr(HCISubscrJourney jnySubscr) {
        this.jnySubscr = jnySubscr;
    }

    public void setStatSubscr(HCISubscrStatistics statSubscr) {
        this.statSubscr = statSubscr;
    }

    public void setSubscrId(Integer subscrId) {
        this.subscrId = subscrId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStatus(HCISubscrStatus status) {
        this.status = status;
    }
}
