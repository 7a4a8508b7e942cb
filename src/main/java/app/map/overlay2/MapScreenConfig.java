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

/**
 * Read-only view of one map configuration, looked up by key through MapConfigCache.
 */
public interface MapScreenConfig extends MapConfiguration {
    String getKey();

    String getName();

    boolean isStopsEnabled();

    boolean isBikeEnabled();

    boolean isTrackingEnabled();

    String getStartMode();

    boolean isSearchEnabled();

    boolean isLegacyMode();

    boolean isOfflineEnabled();

    /**
     * Looks up a single mode by name. The whole list is returned by getMapModes.
     */
    MapMode getMapMode(String name);

    boolean isCurrentLocationVisible();

    boolean isZoomEnabled();

    boolean isLegendEnabled();

    boolean isTrafficEnabled();

    boolean isRotationEnabled();

    boolean isTiltEnabled();

    NetworkHaitiLayer getNetworkHaitiLayer();

    BoundingBox getBoundingBox();

    BoundingBox getMaxBoundingBox();

    boolean isRealtimeEnabled();

    Reachability getReachability();

    boolean isAddressSearchEnabled();

    boolean isPoiEnabled();

    boolean isModeAvailable(String mode);

    boolean isCompassEnabled();

    boolean isScaleBarEnabled();

    boolean isNightModeEnabled();

    boolean isMarkerClusterEnabled();

    boolean isTouchEnabled();

    boolean isFavoritesEnabled();

    /**
     * Still part of the interface, so implementations must keep providing it.
     */
    @Deprecated
    boolean isLayerSwitchEnabled();

    WalkCircleConf getWalkCircleConfig();

    MobilityMap getMobilityMap();

    LiveMap getLiveMap();

    List<MapMode> getMapModes();
}
