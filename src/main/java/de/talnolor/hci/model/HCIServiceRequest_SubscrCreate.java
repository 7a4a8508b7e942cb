/*
 * Holds a subscription create request: the user id, the channels and one slot each for conSubscr,
 * intvlSubscr, jnySubscr, rssSubscr and statSubscr. The class doesn't check how many of these
 * slots are filled; any mix can be stored, including none.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The request of the subscription service method SubscrCreate.
 */
public class HCIServiceRequest_SubscrCreate extends HCIServiceRequest {

    /**
     * Starts empty; setChannels keeps the given list object, not a copy.
     */
    private List<HCISubscrChannel> channels = new ArrayList<>();
    private HCISubscrCon conSubscr;
    private HCISubscrIntvl intvlSubscr;
    private HCISubscrJourney jnySubscr;
    private HCISubscrRSS rssSubscr;
    private HCISubscrStatistics statSubscr;
    private String userId;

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

    public void setRssSubscr(HCISubscrRSS rssSubscr) {
        this.rssSubscr = rssSubscr;
    }

    public void setStatSubscr(HCISubscrStatistics statSubscr) {
        this.statSubscr = statSubscr;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
