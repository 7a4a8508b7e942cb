package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Request of the server information (method ServerInfo): the properties asked for by key and the
 * optional parts of the answer.
 */
public class HCIServiceRequest_ServerInfo extends HCIServiceRequest {

    private List<String> propKeyL = new ArrayList<>();
    private Boolean getConGrpSettings;
    private Boolean getEventGroups;
    private Boolean getMapLayers;
    private Boolean getRegions;

    public void setPropKeyL(List<String> propKeyL) {
        this.propKeyL = propKeyL;
    }

    public void setGetConGrpSettings(Boolean getConGrpSettings) {
        this.getConGrpSettings = getConGrpSettings;
    }

    public void setGetEventGroups(Boolean getEventGroups) {
        this.getEventGroups = getEventGroups;
    }

    public void setGetMapLayers(Boolean getMapLayers) {
        this.getMapLayers = getMapLayers;
    }

    public void setGetRegions(Boolean getRegions) {
        this.getRegions = getRegions;
    }
}
