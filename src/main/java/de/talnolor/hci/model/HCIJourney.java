/*
 * Describes one vehicle's journey: id, product index, date, stops, path, position, messages and
 * drawing style indexes. Several values come in pairs, one plain and one with an RT suffix, such
 * as proc and procRT or lPassSt and lPassStRT. Every list starts empty and every scalar stays null
 * until set.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A journey of one vehicle: id, product, date, stops, path, position and messages.
 */
public class HCIJourney {

    private HCIJourneyPath ani;
    private Boolean approxDelay;
    /**
     * chRatingRT and chRatingSoll are a pair of ratings, both Integer and possibly null.
     */
    private Integer chRatingRT;
    private Integer chRatingSoll;
    private Integer chgDurR;
    /**
     * Date kept as text, not as a date type.
     */
    private String date;
    private Integer dirGeo;
    private String dirTxt;
    private Integer dist;
    /**
     * Duration as a String, not a number.
     */
    private String durS;
    private HCIJourneyFreq freq;
    private List<HCIJourneyHimMsg> himL = new ArrayList<>();
    /**
     * An Integer list, so it holds indexes, not URLs.
     */
    private List<Integer> imgUrlL = new ArrayList<>();
    private Boolean isBase;
    private Boolean isCncl;
    private String jid;
    /**
     * lPassStRT and lPassSt are the pair of stops with and without the RT suffix; either can be
     * null alone.
     */
    private HCIJourneyStop lPassStRT;
    private HCIJourneyStop lPassSt;
    private List<HCIMessage> msgL = new ArrayList<>();
    /**
     * Coordinates in microdegrees, null when no position was set.
     */
    private HCICoord pos;
    /**
     * procRT and proc form a pair as well; both are Integer and may be null.
     */
    private Integer procRT;
    private Integer proc;
    /**
     * An index into HCICommon prodL, not a product.
     */
    private Integer prodX;
    private List<HCIJourneyRemark> remL = new ArrayList<>();
    /**
     * resLDrawStyleX and sumLDrawStyleX are indexes into HCICommon lDrawStyleL.
     */
    private Integer resLDrawStyleX;
    private List<HCIServiceDays> sDaysL = new ArrayList<>();
    private HCIJourneyStop stbStop;
    /**
     * Stops of the journey, empty when none were given.
     */
    private List<HCIJourneyStop> stopL = new ArrayList<>();
    private HCIJourneySubscriptionState subscr;
    private Integer sumLDrawStyleX;
    /**
     * A Boolean wrapper; unboxing a null throws, so compare with Boolean.TRUE.
     */
    private Boolean isRchbl;
    private HCIPolylineGroup polyG;

    public HCIJourneyPath getAni() {
        return ani;
    }

    public Boolean getApproxDelay() {
        return approxDelay;
    }

    public Integer getChRatingRT() {
        return chRatingRT;
    }

    public Integer getChRatingSoll() {
        return chRatingSoll;
    }

    public Integer getChgDurR() {
        return chgDurR;
    }

    public String getDate() {
        return date;
    }

    public Integer getDirGeo() {
        return dirGeo;
    }

    public String getDirTxt() {
        return dirTxt;
    }

    public Integer getDist() {
        return dist;
    }

    public String getDurS() {
        return durS;
    }

    public HCIJourneyFreq getFreq() {
        return freq;
    }

    public List<HCIJourneyHimMsg> getHimL() {
        return himL;
    }

    public List<Integer> getImgUrlL() {
        return imgUrlL;
    }

    public Boolean getIsBase() {
        return isBase;
    }

    public Boolean getIsCncl() {
        return isCncl;
    }

    public String getJid() {
        return jid;
    }

    public HCIJourneyStop getLPassStRT() {
        return lPassStRT;
    }

    public HCIJourneyStop getLPassSt() {
        return lPassSt;
    }

    public List<HCIMessage> getMsgL() {
        return msgL;
    }

    public HCICoord getPos() {
        return pos;
    }

    public Integer getProcRT() {
        return procRT;
    }

    public Integer getProc() {
        return proc;
    }

    public Integer getProdX() {
        return prodX;
    }

    public List<HCIJourneyRemark> getRemL() {
        return remL;
    }

    public Integer getResLDrawStyleX() {
        return resLDrawStyleX;
    }

    public List<HCIServiceDays> getSDaysL() {
        return sDaysL;
    }

    public HCIJourneyStop getStbStop() {
        return stbStop;
    }

    public List<HCIJourneyStop> getStopL() {
        return stopL;
    }

    public HCIJourneySubscriptionState getSubscr() {
        return subscr;
    }

    public Integer getSumLDrawStyleX() {
        return sumLDrawStyleX;
    }

    public Boolean getIsRchbl() {
        return isRchbl;
    }

    public HCIPolylineGroup getPolyG() {
        return polyG;
    }
}
