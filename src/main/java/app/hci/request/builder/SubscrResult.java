/*
 * Holds the fields of a trip search request, which SubscrResolver fills and which the search on
 * trip request extends. Every field is an object reference: a field never set stays null, and the
 * flags are boxed Booleans, so an unset flag differs from false. The setters store the given
 * object itself without copying it, so a caller that changes a list after passing it also changes
 * the request. Only the departure, arrival, via and filter lists can be read back.
 */
package app.hci.request.builder;

import de.talnolor.hci.model.HCIJourneyFilter;
import de.talnolor.hci.model.HCILocation;
import de.talnolor.hci.model.HCIServiceRequest;
import de.talnolor.hci.model.HCITariffRequest;
import de.talnolor.hci.model.HCIViaLocation;

import java.util.List;

/**
 * The request of a trip search (method TripSearch): from where, to where, via where, when, and
 * with which filters and result parts.
 */
public class SubscrResult extends HCIServiceRequest {

    /**
     * SubscrResolver sets this and arrLocL to one-element lists, and leaves them null when the
     * request has no start or target.
     */
    private List<HCILocation> depLocL;
    private List<HCILocation> arrLocL;
    private List<HCIViaLocation> viaLocL;
    private List<HCILocation> antiViaLocL;
    /**
     * outDate and outTime are the strings HciUtils produces from the request time; both stay null
     * when the request has no time.
     */
    private String outDate;
    private String outTime;
    private Boolean outFrwd;
    private List<HCIJourneyFilter> jnyFltrL;
    private HCITariffRequest trfReq;
    /**
     * These five flags pick the optional parts of the result; null leaves each one unset.
     */
    private Boolean getPasslist;
    private Boolean getPolyline;
    private Boolean getEco;
    private Boolean getTariff;
    private Boolean getGisDescription;

    public List<HCILocation> getDepLocL() {
        return depLocL;
    }

    /**
     * The list is stored as given, not copied.
     */
    public void setDepLocL(List<HCILocation> depLocL) {
        this.depLocL = depLocL;
    }

    public List<HCILocation> getArrLocL() {
        return arrLocL;
    }

    public void setArrLocL(List<HCILocation> arrLocL) {
        this.arrLocL = arrLocL;
    }

    public List<HCIViaLocation> getViaLocL() {
        return viaLocL;
    }

    public void setViaLocL(List<HCIViaLocation> viaLocL) {
        this.viaLocL = viaLocL;
    }

    public void setAntiViaLocL(List<HCILocation> antiViaLocL) {
        this.antiViaLocL = antiViaLocL;
    }

    public void setOutDate(String outDate) {
        this.outDate = outDate;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public void setOutFrwd(Boolean outFrwd) {
        this.outFrwd = outFrwd;
    }

    public List<HCIJourneyFilter> getJnyFltrL() {
        return jnyFltrL;
    }

    /**
     * SubscrResolver only calls this with a non-empty list, so a null value means no filters.
     */
    public void setJnyFltrL(List<HCIJourneyFilter> jnyFltrL) {
        this.jnyFltrL = jnyFltrL;
    }

    public void setTrfReq(HCITariffRequest trfReq) {
        this.trfReq = trfReq;
    }

    public void setGetPasslist(Boolean getPasslist) {
        this.getPasslist = getPasslist;
    }

    public void setGetPolyline(Boolean getPolyline) {
        this.getPolyline = getPolyline;
    }

    public void setGetEco(Boolean getEco) {
        this.getEco = getEco;
    }

    public void setGetTariff(Boolean getTariff) {
        this.getTariff = getTariff;
    }

    public void setGetGisDescription(Boolean getGisDescription) {
        this.getGisDescription = getGisDescription;
    }
}
