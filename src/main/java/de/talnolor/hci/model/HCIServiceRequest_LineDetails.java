/*
 * Carries a line details request: the line id, a pid and the reslvHimMsgs flag. Wrapper types let
 * each stay null when it is never set.
 */
package de.talnolor.hci.model;

/**
 * The request of the service method LineDetails.
 */
public class HCIServiceRequest_LineDetails extends HCIServiceRequest {

    private String lineId;
    private String pid;
    private Boolean reslvHimMsgs;

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setReslvHimMsgs(Boolean reslvHimMsgs) {
        this.reslvHimMsgs = reslvHimMsgs;
    }
}
