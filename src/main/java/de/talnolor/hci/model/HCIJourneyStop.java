/*
 * Holds one stop of a journey as read from a response. The fields prefixed a and d come in
 * matching pairs, such as aCncl and dCncl or aPltfS and dPltfS, while idx, locX, isAdd and msgL
 * stand alone. No field has a setter, so values arrive only through reflection-based JSON binding.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A stop of a journey: location, planned and real times and platforms, and flags.
 */
public class HCIJourneyStop {

    /**
     * Every Boolean and Integer field is boxed and stays null when the response leaves it out, so
     * unboxing one directly, as in if (getACncl()), throws a NullPointerException;
     * Boolean.TRUE.equals(getACncl()) treats null as false instead.
     */
    private Boolean aCncl;
    private Boolean aHide;
    private Integer aIconRX;
    private Integer aLocX;
    private Boolean aOutR;
    private Boolean aPlatfCh;
    private HCIPlatform aPltfR;
    private HCIPlatform aPltfS;
    private Integer aTZOffset;
    /**
     * Times stay the raw strings from the response; nothing in this class parses them or uses
     * aTZOffset with them.
     */
    private String aTimeR;
    private String aTimeS;
    private Boolean dCncl;
    private Boolean dHide;
    private Integer dIconRX;
    private Boolean dInR;
    private Integer dLocX;
    private Boolean dPlatfCh;
    private HCIPlatform dPltfR;
    private HCIPlatform dPltfS;
    private Integer dProdX;
    private Integer dTZOffset;
    private String dTimeR;
    private String dTimeS;
    private Integer idx;
    private Boolean isAdd;
    private Integer locX;
    /**
     * Starts as an empty list, so a response without this key gives an empty list rather than
     * null; getMsgL returns this same list, not a copy, so a caller that changes it changes the
     * stop.
     */
    private List<HCIMessage> msgL = new ArrayList<>();

    public Boolean getACncl() {
        return aCncl;
    }

    public Boolean getAHide() {
        return aHide;
    }

    public Integer getAIconRX() {
        return aIconRX;
    }

    public Integer getALocX() {
        return aLocX;
    }

    public Boolean getAOutR() {
        return aOutR;
    }

    public Boolean getAPlatfCh() {
        return aPlatfCh;
    }

    public HCIPlatform getAPltfR() {
        return aPltfR;
    }

    public HCIPlatform getAPltfS() {
        return aPltfS;
    }

    public Integer getATZOffset() {
        return aTZOffset;
    }

    public String getATimeR() {
        return aTimeR;
    }

    public String getATimeS() {
        return aTimeS;
    }

    public Boolean getDCncl() {
        return dCncl;
    }

    public Boolean getDHide() {
        return dHide;
    }

    public Integer getDIconRX() {
        return dIconRX;
    }

    public Boolean getDInR() {
        return dInR;
    }

    public Integer getDLocX() {
        return dLocX;
    }

    public Boolean getDPlatfCh() {
        return dPlatfCh;
    }

    public HCIPlatform getDPltfR() {
        return dPltfR;
    }

    public HCIPlatform getDPltfS() {
        return dPltfS;
    }

    public Integer getDProdX() {
        return dProdX;
    }

    public Integer getDTZOffset() {
        return dTZOffset;
    }

    public String getDTimeR() {
        return dTimeR;
    }

    public String getDTimeS() {
        return dTimeS;
    }

    public Integer getIdx() {
        return idx;
    }

    public Boolean getIsAdd() {
        return isAdd;
    }

    public Integer getLocX() {
        return locX;
    }

    public List<HCIMessage> getMsgL() {
        return msgL;
    }
}
