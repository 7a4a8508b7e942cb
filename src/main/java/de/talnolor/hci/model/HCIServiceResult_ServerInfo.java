package de.talnolor.hci.model;

import java.util.List;

/**
 * Server information: properties, regions, connection groups, event groups and map layers.
 */
public class HCIServiceResult_ServerInfo extends HCIServiceResult {

    private HCICommon common;
    private HCIConnectionScoreGroupSettings conGrpSettings;
    private List<HCIEventGroup> eventGroupL;
    private List<HCIMapConfig> mapLayerConfL;
    private List<HCIPropertyPair> propL;
    private List<HCIRegion> regL;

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
