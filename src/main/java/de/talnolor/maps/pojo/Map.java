/*
 * Holds one map's setup: its base modes with a default mode id, two bounding boxes, and nested
 * settings objects for the live map, network layer, mobility map, reachability and walk circles,
 * any of which stays null when absent. Switches come in two kinds: three primitive booleans that
 * default to false, and Boolean fields that stay null when unset, so that unset can be told apart
 * from false. Apart from the setter for defaultModeId, fields are filled by direct assignment and
 * read through getters.
 */
package de.talnolor.maps.pojo;

import java.util.List;

/**
 * One map of the map configuration: its modes, area, layers and switches.
 */
public class Map {
    public String name;
    public List<MapMode> modes;
    /**
     * Stored as a plain string, and setDefaultModeId replaces it without checking it against the
     * ids in modes.
     */
    public String defaultModeId;
    public BoundingBox boundingBox;
    public BoundingBox boundingBoxMax;
    /**
     * LiveMap has its own drawRealtimeHint flag, and nothing in this class links it to
     * liveMapDrawRealtimeHint, so each is read separately.
     */
    public LiveMap livemap;
    /**
     * Same type as LiveMap.networkLayerRef but held in a separate field.
     */
    public NetworkHaitiLayer networkLayer;
    public MobilityMap mobilitymap;
    public Reachability reachability;
    public WalkCircleConf walkCircles;
    public boolean liveMapDrawRealtimeHint;
    public boolean saveSettingsPersistent;
    public boolean materialSwitcherEnabled;
    /**
     * From here on the switches are Boolean, so a getter may return null, and putting that result
     * straight into an if condition throws NullPointerException on unboxing.
     */
    public Boolean augmentedRealityEnabled;
    public Boolean currentPositionEnabled;
    public Boolean externalProductFilterEnabled;
    public Boolean flyoutsInitiallyExpanded;
    public Boolean initialZoomCurrentPositionEnabled;
    public Boolean locationSearchEnabled;
    public Boolean longClickEnabled;
    public Boolean markPositionEnabled;
    public Boolean quickWalkButtonEnabled;
    public Boolean rotationEnabled;
    public Boolean settingsButtonBarShortcut;
    public Boolean settingsScreenEnabled;
    public Boolean showBoundingBoxEnabled;
    public Boolean showFavorites;
    public Boolean showListFlyoutEnabled;
    public Boolean showNearbyLocationsInFlyout;
    public Boolean showRalneVik;
    public Boolean tiltEnabled;
    public Boolean tripSearchEnabled;

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this map's modes. Null when
     * absent.
     */
    public List<MapMode> getModes() {
        return modes;
    }

    public String getDefaultModeId() {
        return defaultModeId;
    }

    public void setDefaultModeId(String defaultModeId) {
        this.defaultModeId = defaultModeId;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public BoundingBox getBoundingBoxMax() {
        return boundingBoxMax;
    }

    public LiveMap getLivemap() {
        return livemap;
    }

    public NetworkHaitiLayer getNetworkLayer() {
        return networkLayer;
    }

    public MobilityMap getMobilitymap() {
        return mobilitymap;
    }

    public Reachability getReachability() {
        return reachability;
    }

    public WalkCircleConf getWalkCircles() {
        return walkCircles;
    }

    /**
     * Returns false when the value was never set, unlike the Boolean getters below.
     */
    public boolean getLiveMapDrawRealtimeHint() {
        return liveMapDrawRealtimeHint;
    }

    public boolean getSaveSettingsPersistent() {
        return saveSettingsPersistent;
    }

    public boolean isMaterialSwitcherEnabled() {
        return materialSwitcherEnabled;
    }

    public Boolean getAugmentedRealityEnabled() {
        return augmentedRealityEnabled;
    }

    public Boolean getCurrentPositionEnabled() {
        return currentPositionEnabled;
    }

    public Boolean getExternalProductFilterEnabled() {
        return externalProductFilterEnabled;
    }

    public Boolean getFlyoutsInitiallyExpanded() {
        return flyoutsInitiallyExpanded;
    }

    public Boolean getInitialZoomCurrentPositionEnabled() {
        return initialZoomCurrentPositionEnabled;
    }

    public Boolean getLocationSearchEnabled() {
        return locationSearchEnabled;
    }

    public Boolean getLongClickEnabled() {
        return longClickEnabled;
    }

    public Boolean getMarkPositionEnabled() {
        return markPositionEnabled;
    }

    public Boolean getQuickWalkButtonEnabled() {
        return quickWalkButtonEnabled;
    }

    public Boolean getRotationEnabled() {
        return rotationEnabled;
    }

    public Boolean getSettingsButtonBarShortcut() {
        return settingsButtonBarShortcut;
    }

    public Boolean getSettingsScreenEnabled() {
        return settingsScreenEnabled;
    }

    public Boolean getShowBoundingBoxEnabled() {
        return showBoundingBoxEnabled;
    }

    public Boolean getShowFavorites() {
        return showFavorites;
    }

    public Boolean getShowListFlyoutEnabled() {
        return showListFlyoutEnabled;
    }

    public Boolean getShowNearbyLocationsInFlyout() {
        return showNearbyLocationsInFlyout;
    }

    public Boolean getShowRalneVik() {
        return showRalneVik;
    }

    public Boolean getTiltEnabled() {
        return tiltEnabled;
    }

    public Boolean getTripSearchEnabled() {
        return tripSearchEnabled;
    }
}
