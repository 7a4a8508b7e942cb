package de.talnolor.hci.model;

import java.util.List;

/**
 * The result of the subscription service method SubscrSearch.
 */
public class HCIServiceResult_SubscrSearch extends HCIServiceResult {

    private List<HCISubscrResultCon> conSubscrL;
    private List<HCISubscrResultIntvl> intvlSubscrL;
    private List<HCISubscrResultJourney> jnySubscrL;
    private HCISubscrResultStatus result;
    private List<HCISubscrResultRSS> rssSubscrL;
    private List<HCISubscrResultStatistics> statSubscrL;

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
