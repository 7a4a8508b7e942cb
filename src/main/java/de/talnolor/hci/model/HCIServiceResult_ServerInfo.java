/*
 * Holds a server information answer: property pairs, regions, event groups, map layer configs,
 * connection group settings and common data, all readable only through getters.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Server information: properties, regions, connection groups, event groups and map layers.
 */
public class HCIServiceResult_ServerInfo extends HCIServiceResult {

    private HCICommon common;
    private HCIConnectionScoreGroupSettings conGrpSettings;
    /**
     * On a new object the four lists are empty, while conGrpSettings and common are null; the
     * getters return the stored objects themselves.
     */
    private List<HCIEventGroup> eventGroupL = new ArrayList<>();
    private List<HCIMapConfig> mapLayerConfL = new ArrayList<>();
    private List<HCIPropertyPair> propL = new ArrayList<>();
    private List<HCIRegion> regL = new ArrayList<>();

    public HCICommon getCommon() {
        return common;
    }

    public HCIConnectionScoreGroupSettings getConGrpSettings() {
        return conGrpSettings;
    }

    public List<HCIEventGroup> getEventGroupL() {
        return eventGroupL;
    }

    public List<HCIMapConfig> getMapLayerConfL() {
        return mapLayerConfL;
    }

    public List<HCIPropertyPair> getPropL() {
        return propL;
    }

    public List<HCIRegion> getRegL() {
        return regL;
    }
}
