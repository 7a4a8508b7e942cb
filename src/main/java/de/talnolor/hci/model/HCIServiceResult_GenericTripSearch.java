/*
 * Holds a trip search answer: connections, the two scroll contexts outCtxScrB and outCtxScrF, the
 * fpB and fpE strings, group settings, global messages, a SOT context and common data.
 * HCIServiceResult_SearchOnTrip extends this class without adding fields. Only getters are
 * declared, and the list getters hand out the internal list itself.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a trip search or search on trip: connections, scroll contexts, groups and
 * messages.
 */
public class HCIServiceResult_GenericTripSearch extends HCIServiceResult {

    private HCICommon common;
    private String fpB;
    private String fpE;
    private HCIConnectionScoreGroupSettings outConGrpSettings;
    /**
     * This list and the two message lists start empty, so on a new object their getters give an
     * empty list, not null.
     */
    private List<HCIConnection> outConL = new ArrayList<>();
    private String outCtxScrB;
    private String outCtxScrF;
    private List<HCIMessage> outGlobMsgL = new ArrayList<>();
    private List<HCIMessage> retGlobMsgL = new ArrayList<>();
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

    public HCIConnectionScoreGroupSettings getOutConGrpSettings() {
        return outConGrpSettings;
    }

    public List<HCIConnection> getOutConL() {
        return outConL;
    }

    public String getOutCtxScrB() {
        return outCtxScrB;
    }

    public String getOutCtxScrF() {
        return outCtxScrF;
    }

    public List<HCIMessage> getOutGlobMsgL() {
        return outGlobMsgL;
    }

    public List<HCIMessage> getRetGlobMsgL() {
        return retGlobMsgL;
    }

    public HCISOTContext getSotCtxt() {
        return sotCtxt;
    }
}
