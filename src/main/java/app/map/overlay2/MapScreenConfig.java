/*
 * Declares the settings one map screen reads: which controls, gestures and shortcuts are enabled,
 * the start mode, the bounding boxes, and the live map, mobility map, reachability, walk circle
 * and network layer data. MapConfigCache hands out instances of it per key.
 */
package app.map.overlay2;

import de.talnolor.maps.pojo.BoundingBox;
import de.talnolor.maps.pojo.LiveMap;
import de.talnolor.maps.pojo.MapMode;
import de.talnolor.maps.pojo.MobilityMap;
import de.talnolor.maps.pojo.NetworkHaitiLayer;
import de.talnolor.maps.pojo.Reachability;
import de.talnolor.maps.pojo.WalkCircleConf;

import app.map.overlay.MapConfiguration;

import java.util.List;

public interface MapScreenConfig extends MapConfiguration {
    String getKey();

    String getName();

    boolean isFavoritesShown();

    boolean isMaterialSwitcherEnabled();

    boolean isTrackingEnabled();

    String getStartMode();

    boolean isQuickWalkButtonEnabled();

    boolean isLiveMapRealtimeHintEnabled();

    boolean isFlyoutInitiallyExpanded();

    MapMode getMapMode(String name);

    boolean isListFlyoutEnabled();

    boolean isBoundingBoxButtonEnabled();

    boolean isCurrentPositionEnabled();

    boolean isTrafficEnabled();

    boolean isRotationEnabled();

    boolean isTiltEnabled();

    NetworkHaitiLayer getNetworkHaitiLayer();

    BoundingBox getMaxBoundingBox();

    BoundingBox getBoundingBox();

    boolean isRalneVikShown();

    Reachability getReachability();

    /**
     * LiveMapSettings.saveSettings reads isSaveSettingsPersistent from the controller's map
     * configuration and skips storage when it is false, while still updating the traffic layer.
     */
    boolean isSaveSettingsPersistent();

    boolean isNearbyLocationsInFlyoutShown();

    boolean isModeAvailable(String mode);

    boolean isSettingsShortcutEnabled();

    boolean isExternalProductFilterEnabled();

    boolean isLongClickEnabled();

    boolean isMarkPositionEnabled();

    boolean isLocationSearchEnabled();

    boolean isTripSearchEnabled();

    /**
     * Marked deprecated, so callers compiling against it get a deprecation warning.
     */
    @Deprecated
    boolean isSettingsScreenEnabled();

    WalkCircleConf getWalkCircleConfig();

    MobilityMap getMobilityMap();

    LiveMap getLiveMap();

    List<MapMode> getMapModes();
}
