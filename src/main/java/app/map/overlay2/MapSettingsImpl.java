/*
 * Builds the map screen configuration for one key from raw JSON resources, then answers the
 * screen's questions by reading the chosen Map. Shared common files are read first into the id
 * maps, and these maps are also handed to the deserializers of the mapper that then parses the map
 * config files. The first config file that names the key supplies the map. When both mapping
 * inputs are given, the base layers and overlays of the matching configs overwrite that map's
 * modes and quick selection overlays, and entries with no matching layer are dropped or cleared.
 * Nearly every getter dereferences the map, so they can only be used after the constructor returns
 * normally.
 */
package app.map.overlay2;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import app.json.JsonMapper;
import app.json.JsonMapperBuilder;
import app.json.JsonReadException;
import app.map.cache.BoundingBoxDeserializer;
import app.map.cache.HaitiLayerDeserializer;
import app.map.cache.LocationGroupDeserializer;
import app.map.cache.LocationLayerDeserializer;
import app.map.cache.MapModeDeserializer;
import app.map.overlay.MissingConfigException;
import app.util.AppUtils;

import de.talnolor.data.GeoRect;
import de.talnolor.data.MapConfig;
import de.talnolor.data.MapConfigs;
import de.talnolor.data.MapLayer;
import de.talnolor.maps.data.MapHciMapping;
import de.talnolor.maps.pojo.BoundingBox;
import de.talnolor.maps.pojo.HaitiLayer;
import de.talnolor.maps.pojo.LiveMap;
import de.talnolor.maps.pojo.LocationGroup;
import de.talnolor.maps.pojo.LocationLayer;
import de.talnolor.maps.pojo.Map;
import de.talnolor.maps.pojo.MapCommons;
import de.talnolor.maps.pojo.MapConfigurations;
import de.talnolor.maps.pojo.MapMode;
import de.talnolor.maps.pojo.MobilityMap;
import de.talnolor.maps.pojo.NetworkHaitiLayer;
import de.talnolor.maps.pojo.QuickSelectionGroup;
import de.talnolor.maps.pojo.QuickSelectionItem;
import de.talnolor.maps.pojo.Reachability;
import de.talnolor.maps.pojo.WalkCircleConf;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MapSettingsImpl implements MapScreenConfig {
    public String key;
    public Map map;
    /**
     * Stays at its default only until the constructor succeeds; after that it holds the decimal
     * form of the map's hash code.
     */
    public String mapHash = "UNKNOWN";

    /**
     * These id maps are filled by loadCommons, where a later file overwrites an earlier entry with
     * the same id. They are also passed to the deserializers registered below.
     */
    public java.util.Map<String, MapMode> modesById = new HashMap<>();
    public java.util.Map<String, HaitiLayer> haitiLayersById = new HashMap<>();
    public java.util.Map<String, LocationGroup> locationGroupsById = new HashMap<>();
    public java.util.Map<String, LocationLayer> locationLayersById = new HashMap<>();
    public java.util.Map<String, BoundingBox> boundingBoxesById = new HashMap<>();

    public MapSettingsImpl(Context context, String key, int[] mapConfigFiles, MapConfigs mapConfigs, MapHciMapping mapHciMapping) {
        this.key = key;
        JsonMapperBuilder builder = new JsonMapperBuilder();
        // Each registered deserializer receives the matching id map, so this mapper can only be
        // built after the maps exist.
        builder.register(MapMode.class, new MapModeDeserializer(modesById));
        builder.register(HaitiLayer.class, new HaitiLayerDeserializer(haitiLayersById));
        builder.register(LocationGroup.class, new LocationGroupDeserializer(locationGroupsById));
        builder.register(LocationLayer.class, new LocationLayerDeserializer(locationLayersById));
        builder.register(BoundingBox.class, new BoundingBoxDeserializer(boundingBoxesById));
        JsonMapper mapper = builder.build();

        // parse configs
        try {
            // The common files are read before any map config, so the id maps already hold their
            // entries when the mapper parses a map config.
            loadCommonFiles(context);
            for (int mapConfigFile : mapConfigFiles) {
                loadMapConfig(context, key, mapper, mapConfigFile);
                // Config files are tried in array order, and the first one that defines the key
                // wins. Because loadMapConfig never resets the map, a later file could not replace
                // it anyway.
                if (map != null) {
                    break;
                }
            }
        } catch (Exception ex) {
            // Any failure while reading, including I/O errors, is wrapped with the key. A key that
            // is simply absent is handled separately below.
            throw new JsonReadException("invalid configuration for key: " + key, ex);
        }

        // convert map settings to map modes
        if (map == null) {
            throw new MissingConfigException(key);
        }
        // The same hash feeds getConfigVersion, getStartMode and isModeAvailable.
        mapHash = String.valueOf(map.hashCode());
        if (mapConfigs != null && mapHciMapping != null) {
            java.util.Map<String, List<String>> configNames = mapHciMapping.configNames;
            if (configNames != null) {
                // Each tag listed for this key selects a config, and the tags are applied in turn.
                // A later tag can overwrite values set by an earlier one and sees the mode list as
                // already shrunk by it.
                List<String> tags = configNames.get(key);
                if (tags != null) {
                    for (String tag : tags) {
                        MapConfig config = null;
                        // The first config whose tags contain the tag is used. A tag that matches
                        // no config is skipped.
                        for (MapConfig candidate : mapConfigs.configs) {
                            if (candidate.tags.contains(tag)) {
                                config = candidate;
                                break;
                            }
                        }
                        if (config == null) {
                            continue;
                        }

                        // The count is redone for every tag, but the list modes are never removed,
                        // so it stays the same.
                        int systemListModes = 0;
                        for (MapMode mode : getMapModes()) {
                            if (mode.getSystemModeList()) {
                                systemListModes++;
                            }
                        }
                        // keep at least one mode besides the system list modes
                        int minModeCount = systemListModes + 1;
                        // The loop walks backwards so that removing the mode at index does not
                        // shift the modes that are still to be visited. When the map has no mode
                        // list, getMapModes returns an empty list, the loop does not run, and the
                        // map.getModes() calls inside it are never reached.
                        for (int index = getMapModes().size() - 1; index >= 0; index--) {
                            MapMode mode = map.getModes().get(index);
                            if (mode.getSystemModeList()) {
                                continue;
                            }
                            // An explicit mapping from mode id to layer id wins. Otherwise map and
                            // satellite system modes fall back to the fixed native ids, and any
                            // other mode falls back to its own id.
                            String layerId = mapHciMapping.mapModes.get(mode.getId());
                            if (layerId == null) {
                                if (mode.getSystemModeMap()) {
                                    layerId = "NATIVE";
                                } else if (mode.getSystemModeSatellite()) {
                                    layerId = "NATIVE_SATELLITE";
                                } else {
                                    layerId = mode.getId();
                                }
                            }
                            MapLayer layer = null;
                            if (layerId != null) {
                                for (MapLayer candidate : config.baseLayers) {
                                    if (layerId.equals(candidate.id)) {
                                        layer = candidate;
                                        break;
                                    }
                                }
                            }
                            // A mode with no matching base layer is removed only while the list is
                            // longer than minModeCount. For example, with one list mode
                            // minModeCount is 2: in a list of 3 modes the first unmatched mode is
                            // removed, and a second unmatched mode is kept because 2 is not
                            // greater than 2.
                            if (layer == null) {
                                if (map.getModes().size() > minModeCount) {
                                    map.getModes().remove(index);
                                }
                                continue;
                            }
                            mode.setName(layer.label);
                            mode.setNotice(layer.notice);
                            mode.setMinZoomlevel(layer.minZoomLevel);
                            mode.setMaxZoomlevel(layer.maxZoomLevel);
                            GeoRect initialBoundingBox = layer.initialBoundingBox;
                            // The layer's rectangles are wrapped in new BoundingBox objects. A
                            // missing rectangle clears the mode's box instead of keeping the old
                            // one.
                            mode.setBoundingBox(initialBoundingBox != null ? new BoundingBox(initialBoundingBox) : null);
                            GeoRect maxBoundingBox = layer.maxBoundingBox;
                            mode.setBoundingBoxMax(maxBoundingBox != null ? new BoundingBox(maxBoundingBox) : null);
                            mode.setAlpha(layer.alpha);
                            boolean systemMode = mode.getSystemModeList() || mode.getSystemModeMap() || mode.getSystemModeSatellite();
                            // List modes were skipped above, so this excludes only the map and
                            // satellite system modes. These keep their own hosts and URLs, while
                            // other modes get the layer's single URL, or none, and lose their
                            // retina URLs.
                            if (!systemMode) {
                                mode.setHosts(layer.hosts);
                                String url = layer.url;
                                mode.setUrls(url != null ? AppUtils.getOrCreateSingletonList(url) : Collections.<String>emptyList());
                                mode.setRetinaUrls(Collections.<String>emptyList());
                            }
                            // The loop runs from the end of the list, so when several modes show
                            // initially, the one with the lowest index sets the default last and
                            // wins.
                            if (layer.showInitially) {
                                map.setDefaultModeId(mode.getId());
                            }
                        }

                        MobilityMap mobilityMap = map.getMobilitymap();
                        if (mobilityMap != null) {
                            Iterable<QuickSelectionGroup> groups = mobilityMap.getQuickSelectionGroup();
                            if (groups != null) {
                                for (QuickSelectionGroup group : groups) {
                                    for (QuickSelectionItem item : group.getQuickSelectionItem()) {
                                        HaitiLayer haitiRef = item.getHaitiRef();
                                        // Only items that still hold an overlay reference are
                                        // mapped. An item cleared under an earlier tag stays
                                        // skipped under later tags.
                                        if (haitiRef == null) {
                                            continue;
                                        }
                                        // The overlay mapping is looked up by the overlay's id,
                                        // and the overlay's own id is used when there is no entry.
                                        String layerId = mapHciMapping.overlays.get(haitiRef.getId());
                                        if (layerId == null) {
                                            layerId = haitiRef.getId();
                                        }
                                        MapLayer layer = null;
                                        if (layerId != null) {
                                            for (MapLayer candidate : config.overlays) {
                                                if (layerId.equals(candidate.id)) {
                                                    layer = candidate;
                                                    break;
                                                }
                                            }
                                        }
                                        // With no matching overlay layer, the item loses its
                                        // reference instead of keeping stale settings.
                                        if (layer == null) {
                                            item.setHaitiRef(null);
                                            continue;
                                        }
                                        haitiRef.setMinZoomlevel(layer.minZoomLevel);
                                        haitiRef.setMaxZoomlevel(layer.maxZoomLevel);
                                        haitiRef.setHosts(layer.hosts);
                                        haitiRef.setUrl(layer.url);
                                        // The retina URL is cleared, so only the layer's URL is
                                        // used. The item's initial enabled state then follows the
                                        // layer's showInitially flag.
                                        haitiRef.setRetinaUrl(null);
                                        GeoRect initialBoundingBox = layer.initialBoundingBox;
                                        haitiRef.setBoundingBox(initialBoundingBox != null ? new BoundingBox(initialBoundingBox) : null);
                                        GeoRect maxBoundingBox = layer.maxBoundingBox;
                                        haitiRef.setBoundingBoxMax(maxBoundingBox != null ? new BoundingBox(maxBoundingBox) : null);
                                        haitiRef.setNotice(layer.notice);
                                        haitiRef.setAlpha(layer.alpha);
                                        item.setIsEnabled(layer.showInitially);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first mode with the given id. It returns null for a null id or when no mode
     * matches.
     */
    public static MapMode findModeById(List<MapMode> modes, String id) {
        if (id != null) {
            for (MapMode mode : modes) {
                if (id.equals(mode.getId())) return mode;
            }
        }
        return null;
    }

    @Override
    public LiveMap getLiveMap() {
        return map.getLivemap();
    }

    @Override
    public boolean isFavoritesShown() {
        return AppUtils.isTrue(map.getShowFavorites());
    }

    @Override
    public boolean isMaterialSwitcherEnabled() {
        return map.isMaterialSwitcherEnabled();
    }

    @Override
    public boolean isTrackingEnabled() {
        return AppUtils.isTrue(map.getAugmentedRealityEnabled());
    }

    @Override
    public String getStartMode() {
        // This returns the map hash, the same value as getConfigVersion, and isModeAvailable
        // accepts exactly this value.
        return mapHash;
    }

    public final void loadCommons(JsonMapper mapper, Context context, String resourceName) throws IOException {
        // A missing or empty resource name is skipped without error, just like a name that
        // resolves to no resource.
        if (TextUtils.isEmpty(resourceName)) return;

        Resources resources = context.getResources();
        // Android's getIdentifier returns 0 when no raw resource has this name.
        int fileId = resources.getIdentifier(resourceName, "raw", context.getPackageName());
        if (fileId == 0) return;  // not found

        // try-with-resources closes the reader even when parsing throws. The exception still
        // reaches the constructor, which wraps it.
        try (Reader reader = new InputStreamReader(resources.openRawResource(fileId))) {
            MapCommons common = mapper.read(reader, MapCommons.class);
            // Each section is optional, and only entries with a non-empty id are indexed.
            if (common != null && common.getModes() != null) {
                for (MapMode it : common.getModes()) {
                    if (!TextUtils.isEmpty(it.getId())) {
                        modesById.put(it.getId(), it);
                    }
                }
            }
            if (common != null && common.getHaitiLayers() != null) {
                for (HaitiLayer it : common.getHaitiLayers()) {
                    if (!TextUtils.isEmpty(it.getId())) {
                        haitiLayersById.put(it.getId(), it);
                    }
                }
            }
            if (common != null && common.getLocationGroups() != null) {
                for (LocationGroup it : common.getLocationGroups()) {
                    if (!TextUtils.isEmpty(it.getId())) {
                        locationGroupsById.put(it.getId(), it);
                    }
                    // Location layers nested in a group are indexed as well. Top-level location
                    // layers are added after them, so they win on a duplicate id.
                    if (it.getLocationLayer() != null) {
                        for (LocationLayer it2 : it.getLocationLayer()) {
                            if (!TextUtils.isEmpty(it2.getId())) {
                                locationLayersById.put(it2.getId(), it2);
                            }
                        }
                    }
                }
            }
            if (common != null && common.getLocationLayers() != null) {
                for (LocationLayer it : common.getLocationLayers()) {
                    if (!TextUtils.isEmpty(it.getId())) {
                        locationLayersById.put(it.getId(), it);
                    }
                }
            }
            if (common != null && common.getBoundingBoxes() != null) {
                for (BoundingBox it : common.getBoundingBoxes()) {
                    if (!TextUtils.isEmpty(it.getId())) {
                        boundingBoxesById.put(it.getId(), it);
                    }
                }
            }
        }
    }

    public final void loadCommonFiles(Context context) throws IOException {
        // A plain mapper is used here, without the deserializers that hold the id maps being
        // filled.
        JsonMapper mapper = new JsonMapper();
        // Files are read from general to specific, so a later file overrides an earlier one on the
        // same id. With the parts gms and prod, the order is base, common, _gms, _prod and finally
        // _gms_prod.
        loadCommons(mapper, context, "haf_map_common_base");
        loadCommons(mapper, context, "haf_map_common");
        String brandFlavor = "gms-prod";
        String[] flavorParts = AppUtils.splitString(brandFlavor, "-");
        for (String part : flavorParts) {
            loadCommons(mapper, context, "haf_map_common_" + part);
        }
        // The joined name is only needed when there are several parts. With a single part it would
        // repeat the file that was just read.
        if (flavorParts.length > 1) {
            loadCommons(mapper, context, "haf_map_common_" + AppUtils.joinStrings(flavorParts, "_"));
        }
    }

    public final void loadMapConfig(Context context, String key, JsonMapper mapper, int resourceId) throws IOException {
        try (Reader reader = new InputStreamReader(context.getResources().openRawResource(resourceId))) {
            MapConfigurations mapConfigurations = mapper.read(reader, MapConfigurations.class);
            // Inside one file no break is taken, so if several maps share the name, the last one
            // is kept.
            for (Map it : mapConfigurations.getMap()) {
                if (it.getName().equals(key)) this.map = it;
            }
        }
    }

    @Override
    public boolean isQuickWalkButtonEnabled() {
        return AppUtils.isTrue(map.getQuickWalkButtonEnabled());
    }

    @Override
    public boolean isFlyoutInitiallyExpanded() {
        return AppUtils.isTrue(map.getFlyoutsInitiallyExpanded());
    }

    @Override
    public MapMode getMapMode(String key) {
        List<MapMode> modes = getMapModes();
        MapMode mode = findModeById(modes, key);
        // Falls back first to the map's default mode and then to the first mode. It returns null
        // only when the list is empty.
        if (mode == null) mode = findModeById(modes, map.getDefaultModeId());
        if (mode == null && modes.size() > 0) mode = modes.get(0);
        return mode;
    }

    @Override
    public boolean isListFlyoutEnabled() {
        return AppUtils.isTrue(map.getShowListFlyoutEnabled());
    }

    @Override
    public MobilityMap getMobilityMap() {
        return map.getMobilitymap();
    }

    @Override
    public boolean isTripSearchEnabled() {
        return AppUtils.isTrue(map.getTripSearchEnabled());
    }

    @Override
    public boolean isBoundingBoxButtonEnabled() {
        return AppUtils.isTrue(map.getShowBoundingBoxEnabled());
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * The configuration's version is the hash of the map read from it.
     */
    @Override
    public String getConfigVersion() {
        return mapHash;
    }

    @Override
    public String getName() {
        return map.getName();
    }

    @Override
    public boolean isCurrentPositionEnabled() {
        // A missing flag counts as enabled, and the same holds for long click and location search.
        return map.getCurrentPositionEnabled() == null || map.getCurrentPositionEnabled();
    }

    @Override
    public boolean isTrafficEnabled() {
        return map.getInitialZoomCurrentPositionEnabled() == null || map.getInitialZoomCurrentPositionEnabled();
    }

    @Override
    public boolean isRotationEnabled() {
        return AppUtils.isTrue(map.getRotationEnabled());
    }

    @Override
    public boolean isTiltEnabled() {
        return AppUtils.isTrue(map.getTiltEnabled());
    }

    @Override
    public NetworkHaitiLayer getNetworkHaitiLayer() {
        // The map's own network layer comes first, then the live map's reference, and null when
        // neither is set.
        if (map.getNetworkLayer() != null) {
            return map.getNetworkLayer();
        }
        if (map.getLivemap() != null && map.getLivemap().getNetworkLayerRef() != null) {
            return map.getLivemap().getNetworkLayerRef();
        }
        return null;
    }

    @Override
    public BoundingBox getMaxBoundingBox() {
        return map.getBoundingBoxMax();
    }

    @Override
    public BoundingBox getBoundingBox() {
        return map.getBoundingBox();
    }

    @Override
    public boolean isRalneVikShown() {
        return AppUtils.isTrue(map.getShowRalneVik());
    }

    @Override
    public Reachability getReachability() {
        return map.getReachability();
    }

    @Override
    public boolean isSaveSettingsPersistent() {
        return map.getSaveSettingsPersistent();
    }

    @Override
    public boolean isNearbyLocationsInFlyoutShown() {
        return AppUtils.isTrue(map.getShowNearbyLocationsInFlyout());
    }

    @Override
    public boolean isModeAvailable(String key) {
        try {
            // The key must parse as a number equal to the map's hash. For example, for a hash of
            // -5 the key "-5" is accepted. A non-numeric key yields false.
            return Long.parseLong(key) == map.hashCode();
        } catch (NumberFormatException ignored) {
            // ignored
        }
        return false;
    }

    @Override
    public boolean isSettingsShortcutEnabled() {
        return AppUtils.isTrue(map.getSettingsButtonBarShortcut());
    }

    @Override
    public boolean isExternalProductFilterEnabled() {
        return AppUtils.isTrue(map.getExternalProductFilterEnabled());
    }

    @Override
    public boolean isLongClickEnabled() {
        return map.getLongClickEnabled() == null || map.getLongClickEnabled();
    }

    @Override
    public boolean isMarkPositionEnabled() {
        return AppUtils.isTrue(map.getMarkPositionEnabled());
    }

    @Override
    public boolean isLocationSearchEnabled() {
        return map.getLocationSearchEnabled() == null || map.getLocationSearchEnabled();
    }

    @Override
    public List<MapMode> getMapModes() {
        // When the map has modes, the live list is returned, so callers that change it change the
        // map. Otherwise each call returns a new empty list that is not stored.
        return map.getModes() != null ? map.getModes() : new ArrayList<>();
    }

    @Override
    public boolean isSettingsScreenEnabled() {
        return AppUtils.isTrue(map.getSettingsScreenEnabled());
    }

    @Override
    public WalkCircleConf getWalkCircleConfig() {
        return map.getWalkCircles();
    }

    @Override
    @Deprecated
    public boolean isLiveMapRealtimeHintEnabled() {
        return map.getLiveMapDrawRealtimeHint();
    }
}
