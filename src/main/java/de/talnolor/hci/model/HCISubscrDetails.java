/*
 * Gathers what is known about one subscription: its id, status, push channels, event history, and
 * one part for each kind of subscription (connection, interval, journey, feed, statistics). The
 * class has getters only and no constructor arguments. Apart from channels, which starts as an
 * empty list, every field reads null unless it is filled by other means.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of one subscription.
 */
public class HCISubscrDetails {

    private List<HCISubscrChannel> channels = new ArrayList<>();
    private HCISubscrCon conSubscr;
    private HCISubscrEventHistory eventHistory;
    private HCISubscrIntvl intvlSubscr;
    private HCISubscrJourney jnySubscr;
    private HCISubscrRSS rssSubscr;
    private HCISubscrStatistics statSubscr;
    private HCISubscrStatus status;
    /**
     * Being an Integer, a missing id reads as null rather than 0.
     */
    private Integer subscrId;

    public List<HCISubscrChannel> getChannels() {
        return channels;
    }

    public HCISubscrCon getConSubscr() {
        return conSubscr;
    }

    public HCISubscrEventHistory getEventHistory() {
        return eventHistory;
    }

    public HCISubscrIntvl getIntvlSubscr() {
        return intvlSubscr;
    }

    public HCISubscrJourney getJnySubscr() {
        return jnySubscr;
    }

    public HCISubscrRSS getRssSubscr() {
        return rssSubscr;
    }

    public HCISubscrStatistics getStatSubscr() {
        return statSubscr;
    }

    public HCISubscrStatus getStatus() {
        return status;
    }

    public Integer getSubscrId() {
        return subscrId;
    }
}
