/*
 * Holds the parameters of a journey details request in four fields that start null and are filled
 * only by setters; no method in the class reads them back.
 */
package de.talnolor.hci.model;

/**
 * The request of the service method JourneyDetails.
 */
public class HCIServiceRequest_JourneyDetails extends HCIServiceRequest {

    private HCILocation dLoc;
    private String jid;
    private String dDate;
    private String dTime;

    public void setDLoc(HCILocation dLoc) {
        this.dLoc = dLoc;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setDDate(String dDate) {
        this.dDate = dDate;
    }

    public void setDTime(String dTime) {
        this.dTime = dTime;
    }
}
