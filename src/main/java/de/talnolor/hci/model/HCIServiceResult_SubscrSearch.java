/*
 * Holds a subscription search answer: a status in result and separate lists of HCISubscrResultCon,
 * Intvl, Journey, RSS and Statistics entries. Only getters exist.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of the subscription service method SubscrSearch.
 */
public class HCIServiceResult_SubscrSearch extends HCIServiceResult {

    /**
     * All five lists start empty, so on a new object a kind with no entries reads as an empty
     * list, not null; only result starts null.
     */
    private List<HCISubscrResultCon> conSubscrL = new ArrayList<>();
    private List<HCISubscrResultIntvl> intvlSubscrL = new ArrayList<>();
    private List<HCISubscrResultJourney> jnySubscrL = new ArrayList<>();
    private HCISubscrResultStatus result;
    private List<HCISubscrResultRSS> rssSubscrL = new ArrayList<>();
    private List<HCISubscrResultStatistics> statSubscrL = new ArrayList<>();

    public List<HCISubscrResultCon> getConSubscrL() {
        return conSubscrL;
    }

    public List<HCISubscrResultIntvl> getIntvlSubscrL() {
        return intvlSubscrL;
    }

    public List<HCISubscrResultJourney> getJnySubscrL() {
        return jnySubscrL;
    }

    public HCISubscrResultStatus getResult() {
        return result;
    }

    public List<HCISubscrResultRSS> getRssSubscrL() {
        return rssSubscrL;
    }

    public List<HCISubscrResultStatistics> getStatSubscrL() {
        return statSubscrL;
    }
}
