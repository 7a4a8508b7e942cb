/*
 * Describes one group of connections offered by the server: a name, an icon index, the scorings
 * that rank its connections, the scoring shown first and the requests tied to the group. Lists
 * start empty and scalars stay null until set.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of connections the server offers, with its scorings, requests and icon.
 */
public class HCIConnectionScoreGroup {

    private Integer bitmask;
    private List<HCIConnectionScoring> conScoringL = new ArrayList<>();
    private String grpid;
    /**
     * An index into HCICommon icoL, not an icon.
     */
    private Integer icoX;
    /**
     * An enum value, not a position in conScoringL, so the matching scoring is found by comparing
     * each scoring's type with it.
     */
    private HCIConnectionScoringType initScoringType;
    private String name;
    private List<HCIConnectionGroupRequest> requests = new ArrayList<>();
    private Boolean scrollable;

    public Integer getBitmask() {
        return bitmask;
    }

    public List<HCIConnectionScoring> getConScoringL() {
        return conScoringL;
    }

    public String getGrpid() {
        return grpid;
    }

    public Integer getIcoX() {
        return icoX;
    }

    public HCIConnectionScoringType getInitScoringType() {
        return initScoringType;
    }

    public String getName() {
        return name;
    }

    public List<HCIConnectionGroupRequest> getRequests() {
        return requests;
    }

    public Boolean getScrollable() {
        return scrollable;
    }
}
