package de.talnolor.hci.model;

public class HCIServiceResult_TripSearch extends HCIServiceResult_GenericTripSearch {

    private HCICommon common;

    public HCICommon getCommon() {
        return common;
    }
}
