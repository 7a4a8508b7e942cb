package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the journey planner server: one service result frame per service request, an
 * overall error and client info.
 */
public class HCIResult {

    private HCIClientInfo cInfo;
    private HCICoreError err;
    private List<HCIServiceResultFrame> svcResL = new ArrayList<>();

    public HCIClientInfo getCInfo() {
        return cInfo;
    }

    public HCICoreError getErr() {
        return err;
    }

    public List<HCIServiceResultFrame> getSvcResL() {
        return svcResL;
    }
}
