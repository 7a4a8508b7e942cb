/*
 * Wraps one service answer: the method, the id, a result object and the error fields err and
 * errTxtOut, each with a plain getter and setter. Res is typed as the abstract HCIServiceResult,
 * so reading method-specific data needs a cast to the matching subtype.
 */
package de.talnolor.hci.model;

/**
 * One service result of a result: its method, id, error and result.
 */
public class HCIServiceResultFrame {

    private String errTxtOut;
    private HCIServiceError err;
    /**
     * Nothing in this class keeps res, err and meth consistent; any of them may be null or set
     * independently of the others.
     */
    private HCIServiceResult res;
    private HCIServiceMethod meth;
    private String id;

    public String getErrTxtOut() {
        return errTxtOut;
    }

    public void setErrTxtOut(String errTxtOut) {
        this.errTxtOut = errTxtOut;
    }

    public HCIServiceError getErr() {
        return err;
    }

    public void setErr(HCIServiceError err) {
        this.err = err;
    }

    public HCIServiceResult getRes() {
        return res;
    }

    public void setRes(HCIServiceResult res) {
        this.res = res;
    }

    public HCIServiceMethod getMeth() {
        return meth;
    }

    public void setMeth(HCIServiceMethod meth) {
        this.meth = meth;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
