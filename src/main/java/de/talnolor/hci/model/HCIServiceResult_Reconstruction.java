/*
 * Holds a reconstruction answer: connections, global messages, a SOT context, the fpB and fpE
 * strings and common data. It has the same fields as the generic trip search result, minus the
 * scroll contexts, group settings and retGlobMsgL, but does not extend that class.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a reconstruction request: the rebuilt connection.
 */
public class HCIServiceResult_Reconstruction extends HCIServiceResult {

    private HCICommon common;
    private String fpB;
    private String fpE;
    private List<HCIConnection> outConL = new ArrayList<>();
    private List<HCIMessage> outGlobMsgL = new ArrayList<>();
    private HCISOTContext sotCtxt;

    public HCICommon getCommon() {
        return common;
    }

    public String getFpB() {
        return fpB;
    }

    public String getFpE() {
        return fpE;
    }

    public List<HCIConnection> getOutConL() {
        return outConL;
    }

    public List<HCIMessage> getOutGlobMsgL() {
        return outGlobMsgL;
    }

    public HCISOTContext getSotCtxt() {
        return sotCtxt;
    }
}
