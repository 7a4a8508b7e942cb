/*
 * Holds a tariff search request: the departure and arrival locations plus the travel and trfCtx
 * strings, each stored exactly as passed to its setter.
 */
package de.talnolor.hci.model;

/**
 * The request of the service method TariffSearch.
 */
public class HCIServiceRequest_TariffSearch extends HCIServiceRequest {

    private HCILocation arr;
    private HCILocation dep;
    private String travel;
    private String trfCtx;

    public void setArr(HCILocation arr) {
        this.arr = arr;
    }

    public void setDep(HCILocation dep) {
        this.dep = dep;
    }

    public void setTravel(String travel) {
        this.travel = travel;
    }

    public void setTrfCtx(String trfCtx) {
        this.trfCtx = trfCtx;
    }
}
