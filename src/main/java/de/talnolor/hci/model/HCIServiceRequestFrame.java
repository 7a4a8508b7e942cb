package de.talnolor.hci.model;

/**
 * One service request of a request: its method, options, id and request.
 */
public class HCIServiceRequestFrame {

    private HCIServiceMethod meth;
    private HCIRequestConfig cfg;
    private String id;
    private HCIServiceRequest req;

    public HCIServiceMethod getMeth() {
        return meth;
    }

    public void setMeth(HCIServiceMethod meth) {
        this.meth = meth;
    }

    public void setCfg(HCIRequestConfig cfg) {
        this.cfg = cfg;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReq(HCIServiceRequest req) {
        this.req = req;
    }
}
