/*
 * Holds one connection of a trip search: its sections in order plus summary values such as
 * changes, duration, distance and date. Scalars use wrapper types and stay null until set, while
 * every list starts empty and resState starts at NONE, so those are the only fields with a value
 * before anything fills the object.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One connection found by a trip search: its sections, date, duration, changes and contexts.
 */
public class HCIConnection {

    private Integer badSecRefX;
    /**
     * Integer, so null (not set) and 0 (no changes) are different cases.
     */
    private Integer chg;
    private String cid;
    private String cksum;
    private HCIJourneySubscriptionState conSubscr;
    private String ctxRecon;
    /**
     * Kept as text; no date type or format is enforced by this class.
     */
    private String date;
    private Integer dist;
    /**
     * Duration kept as a String, not a number, so any arithmetic needs parsing first.
     */
    private String dur;
    private HCIEco eco;
    /**
     * Null means no error value was set, a case apart from the six constants of
     * HCIConnectionError.
     */
    private HCIConnectionError err;
    private Boolean hasAlt;
    private Boolean isAlt;
    private List<HCIMessage> msgL = new ArrayList<>();
    private List<HCITariffRef> ovwTrfRefL = new ArrayList<>();
    /**
     * Starts at NONE rather than null, so a reader gets NONE when nothing else set it.
     */
    private HCIReservationState resState = HCIReservationState.NONE;
    private HCIServiceDays sDays;
    /**
     * Sections in travel order; each may hold child sections of its own.
     */
    private List<HCIConSection> secL = new ArrayList<>();
    private Boolean showARSLink;
    private Integer sotRating;
    private HCITariffResult trfRes;
    private Integer useableTime;

    public Integer getBadSecRefX() {
        return badSecRefX;
    }

    public Integer getChg() {
        return chg;
    }

    public String getCid() {
        return cid;
    }

    public String getCksum() {
        return cksum;
    }

    public HCIJourneySubscriptionState getConSubscr() {
        return conSubscr;
    }

    public String getCtxRecon() {
        return ctxRecon;
    }

    public String getDate() {
        return date;
    }

    public Integer getDist() {
        return dist;
    }

    public String getDur() {
        return dur;
    }

    public HCIEco getEco() {
        return eco;
    }

    public HCIConnectionError getErr() {
        return err;
    }

    public Boolean getHasAlt() {
        return hasAlt;
    }

    public Boolean getIsAlt() {
        return isAlt;
    }

    public List<HCIMessage> getMsgL() {
        return msgL;
    }

    public List<HCITariffRef> getOvwTrfRefL() {
        return ovwTrfRefL;
    }

    public HCIReservationState getResState() {
        return resState;
    }

    public HCIServiceDays getSDays() {
        return sDays;
    }

    public List<HCIConSection> getSecL() {
        return secL;
    }

    public Boolean getShowARSLink() {
        return showARSLink;
    }

    public Integer getSotRating() {
        return sotRating;
    }

    public HCITariffResult getTrfRes() {
        return trfRes;
    }

    public Integer getUseableTime() {
        return useableTime;
    }
}
