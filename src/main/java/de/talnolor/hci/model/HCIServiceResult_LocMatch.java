package de.talnolor.hci.model;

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
