package de.talnolor.hci.model;

/**
 * The result of a location name search: its match.
 */
public class HCIServiceResult_LocMatch extends HCIServiceResult {

    private HCICommon common;
    private HCIServiceResult_LocSearch match;

    public HCICommon getCommon() {
        return common;
    }

    public HCIServiceResult_LocSearch getMatch() {
        return match;
    }
}
