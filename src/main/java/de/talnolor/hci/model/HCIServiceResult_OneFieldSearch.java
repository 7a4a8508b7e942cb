/*
 * Holds a one-field search answer: a list of HCIOneFieldSearchRequest entries, the output date,
 * time and mode, and common data.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a one-field search: the readings of the input.
 */
public class HCIServiceResult_OneFieldSearch extends HCIServiceResult {

    private HCICommon common;
    private String outDate;
    private HCILocationDataType outMode;
    private String outTime;
    /**
     * Starts empty; getReqL returns this list itself, so changes made by a caller alter the
     * result.
     */
    private List<HCIOneFieldSearchRequest> reqL = new ArrayList<>();

    public HCICommon getCommon() {
        return common;
    }

    public String getOutDate() {
        return outDate;
    }

    public HCILocationDataType getOutMode() {
        return outMode;
    }

    public String getOutTime() {
        return outTime;
    }

    public List<HCIOneFieldSearchRequest> getReqL() {
        return reqL;
    }
}
