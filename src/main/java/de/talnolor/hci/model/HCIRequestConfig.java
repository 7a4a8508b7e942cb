package de.talnolor.hci.model;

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
