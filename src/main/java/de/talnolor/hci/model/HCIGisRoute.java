/*
 * Describes one way on foot, by bike or by car: distance, durations, altitudes, a polyline group,
 * and segments that each cover a range of that polyline. The four altitude fields are the only
 * ones with setters, so they alone can be changed after the object is built. Lists start empty,
 * and the other scalars stay null until set.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A walk, bike or car way: distance, durations, altitudes, polyline, segments and messages.
 */
public class HCIGisRoute {

    private String ctx;
    /**
     * maxAlt and minAlt are the altitude extremes; negAlt and posAlt are the descent and ascent,
     * each an Integer that can be null.
     */
    private Integer maxAlt;
    private Integer minAlt;
    private Integer negAlt;
    private Integer posAlt;
    /**
     * An index into HCICommon prodL, not a product.
     */
    private Integer prodX;
    /**
     * Reference indexes as Integers, not objects.
     */
    private List<Integer> rRefL = new ArrayList<>();
    private List<HCIMessage> msgL = new ArrayList<>();
    private Integer dist;
    /**
     * Segments in order; each segment's polyS and polyE mark its range in polyG.
     */
    private List<HCIGisRouteSegment> segL = new ArrayList<>();
    /**
     * Both durations are Strings, not numbers, so they need parsing before any arithmetic.
     */
    private String durR;
    private String durS;
    /**
     * sumLDrawStyleX and resLDrawStyleX are indexes into HCICommon lDrawStyleL, not styles.
     */
    private Integer sumLDrawStyleX;
    private Integer resLDrawStyleX;
    private HCIPolylineGroup polyG;

    public String getCtx() {
        return ctx;
    }

    public Integer getMaxAlt() {
        return maxAlt;
    }

    public void setMaxAlt(Integer maxAlt) {
        this.maxAlt = maxAlt;
    }

    public Integer getMinAlt() {
        return minAlt;
    }

    public void setMinAlt(Integer minAlt) {
        this.minAlt = minAlt;
    }

    public Integer getNegAlt() {
        return negAlt;
    }

    public void setNegAlt(Integer negAlt) {
        this.negAlt = negAlt;
    }

    public Integer getPosAlt() {
        return posAlt;
    }

    public void setPosAlt(Integer posAlt) {
        this.posAlt = posAlt;
    }

    public Integer getProdX() {
        return prodX;
    }

    public List<Integer> getRRefL() {
        return rRefL;
    }

    public List<HCIMessage> getMsgL() {
        return msgL;
    }

    public Integer getDist() {
        return dist;
    }

    public List<HCIGisRouteSegment> getSegL() {
        return segL;
    }

    public String getDurR() {
        return durR;
    }

    public String getDurS() {
        return durS;
    }

    public Integer getSumLDrawStyleX() {
        return sumLDrawStyleX;
    }

    public Integer getResLDrawStyleX() {
        return resLDrawStyleX;
    }

    public HCIPolylineGroup getPolyG() {
        return polyG;
    }
}
