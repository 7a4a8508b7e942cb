package de.talnolor.hci.model;

/**
 * Options that apply to one service request: polyline encoding and real-time mode.
 */
public class HCIRequestConfig {

    private HCIPolylineEncoding polyEnc;
    private HCIRTMode rtMode;

    public void setPolyEnc(HCIPolylineEncoding polyEnc) {
        this.polyEnc = polyEnc;
    }

    public void setRtMode(HCIRTMode rtMode) {
        this.rtMode = rtMode;
    }
}
