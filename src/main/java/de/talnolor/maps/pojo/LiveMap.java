/*
 * Gathers the live map switches of one map. The primitive boolean flags default to false when not
 * set, while the filter string, the mode list, the product list and the network layer reference
 * stay null when absent. There are no setters: fields are filled by direct assignment and read
 * through getters that return the stored objects themselves, so the list from getProducts is the
 * same list this object holds.
 */
package de.talnolor.maps.pojo;

import java.util.List;

/**
 * Live map settings of a map configuration.
 */
public class LiveMap {
    public boolean enabled;
    public boolean livemapButton;
    public boolean connectionFilter;
    public boolean journeyFilter;
    public boolean stationFilter;
    public boolean stationFilterAsButton;
    public boolean drawRealtimeHint;
    public boolean forceOnlyTrainsWithRealtime;
    public boolean optionTrainNumbers;
    public boolean optionTrainsWithoutRealtime;
    public boolean trainsWithoutRealtimeActivated;
    public String uicFilter;
    public List<String> zugposModes;
    /**
     * Each LiveMapProduct can be cloned, so its enabled state can be toggled on a copy without
     * changing the product in this list.
     */
    public List<LiveMapProduct> products;
    /**
     * Typed as NetworkHaitiLayer, so it carries that class's extra enabled Boolean as well as the
     * tile layer fields.
     */
    public NetworkHaitiLayer networkLayerRef;
    /** Train flyout options: no route details button, route drawn at once, previous and next stop shown. */
    public boolean hideRouteDetailsButton;
    public boolean autoShowRoute;
    public boolean stationInfos;
    /** Following a train tilts the camera. */
    public boolean followTrain3D;
    /** A tap on several trains at once offers them in a choice list. */
    public boolean multiTrainClick;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean getLivemapButton() {
        return livemapButton;
    }

    public boolean getConnectionFilter() {
        return connectionFilter;
    }

    public boolean getJourneyFilter() {
        return journeyFilter;
    }

    public boolean getStationFilter() {
        return stationFilter;
    }

    public boolean getStationFilterAsButton() {
        return stationFilterAsButton;
    }

    public boolean getDrawRealtimeHint() {
        return drawRealtimeHint;
    }

    public boolean getForceOnlyTrainsWithRealtime() {
        return forceOnlyTrainsWithRealtime;
    }

    public boolean getOptionTrainNumbers() {
        return optionTrainNumbers;
    }

    public boolean getOptionTrainsWithoutRealtime() {
        return optionTrainsWithoutRealtime;
    }

    public boolean getTrainsWithoutRealtimeActivated() {
        return trainsWithoutRealtimeActivated;
    }

    public String getUicFilter() {
        return uicFilter;
    }

    public List<String> getZugposModes() {
        return zugposModes;
    }

    public List<LiveMapProduct> getProducts() {
        return products;
    }

    public NetworkHaitiLayer getNetworkLayerRef() {
        return networkLayerRef;
    }

    public boolean getHideRouteDetailsButton() {
        return hideRouteDetailsButton;
    }

    public boolean getAutoShowRoute() {
        return autoShowRoute;
    }

    public boolean getStationInfos() {
        return stationInfos;
    }

    public boolean getFollowTrain3D() {
        return followTrain3D;
    }

    public boolean getMultiTrainClick() {
        return multiTrainClick;
    }
}
