/*
 * Keeps the map's tile overlays and product markers in step with the map settings while the map
 * screen is active. LayerEventListener gets lifecycle, selection, setting and view-change events,
 * stores zoom and visible points in the shared MapSettings and calls scheduleRefresh. That
 * debounces by cancelling any pending task and scheduling a LayerRefreshTask 100 ms later on a
 * one-thread scheduler. Each refresh restarts a LayerUpdateThread, which groups enabled
 * quick-selection items by tile-layer id and posts layer changes to the main thread, and a
 * MapRegistration loader whose results ProductLayerListener turns into a marker layer on the main
 * thread. The scheduler thread, worker threads and the main thread all share layerMap, mapData,
 * updateThread and layerLoader.
 */
package app.livemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.core.AppConfig;
import app.json.JsonMapper;
import app.map.overlay.MapMarker;
import map.listener.EmptyMapEventListener;
import map.listener.MapSelectionListener;
import app.map.overlay2.LiveMapSettings;
import app.map.overlay2.MapScreenConfig;
import app.map.overlay2.MapRegistration;
import app.map.overlay2.MapSettings;
import app.map.overlay2.MarkerLayer;
import app.map.overlay2.MarkerLayerImpl;
import app.map.overlay3.AreaItem;
import app.map.overlay3.LifecycleItem;
import app.map.overlay3.PointItem;
import app.map.tile.HaitiTileLayer;
import app.map.tile.TrafficOverlay;
import app.push.subscription.SortablePoint;
import app.storage.SharedPrefsStorage;
import app.util.AppUtils;
import app.hci.util.HciUtils;

import de.talnolor.common.R;
import de.talnolor.maps.pojo.HaitiLayer;
import de.talnolor.maps.pojo.QuickSelectionGroup;
import de.talnolor.maps.pojo.QuickSelectionItem;
import de.talnolor.maps.screen.BasicMapScreen;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MapLayerManager {

    public Context context;
    public BasicMapScreen mapScreen;
    public MapScreenConfig mapConfig;
    public MapSettings mapSettings;
    /**
     * Keyed by the tile-layer id from getHaitiRef().getId(); the main thread writes it and worker
     * threads read it, so the constructor wraps it in a synchronized map.
     */
    public Map<String, HaitiTileLayer> layerMap;
    public TrafficOverlay haitiLayer;
    public LayerEventListener layerEventListener;
    public MarkerLayer mapData;
    /**
     * Pending delayed refresh; it is cancelled on pause or when a newer refresh is scheduled, and
     * LayerRefreshTask sets it to null once it has run.
     */
    public ScheduledFuture refreshFuture;
    public Thread updateThread;
    public MapRegistration layerLoader;
    /**
     * True only between RESUME and PAUSE; scheduleRefresh does nothing while it is false, so no
     * refresh is queued while the screen is paused.
     */
    public boolean active;
    /**
     * Handed to every new loader as its sortablePoint.
     */
    public SortablePoint callback;
    /**
     * A single thread, so refresh tasks run strictly one after another.
     */
    public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Extra listeners attached to every new loader; null entries are skipped.
     */
    public List<MapRegistration.LocationsListener> layerListeners = new LinkedList<>();

    /**
     * Collects the layer keys of all enabled items that share one tile-layer id, together with
     * that layer's description.
     */
    public class HaitiLayerGroup {
        public Set<String> layerNames;
        public HaitiLayer haitiLayer;

        public HaitiLayerGroup(Set<String> entries, HaitiLayer haitiLayer) {
            this.layerNames = entries;
            this.haitiLayer = haitiLayer;
        }
    }

    public class LayerEventListener extends EmptyMapEventListener
            implements MapSelectionListener, MapSettings.MapSettingsListener {

        @Override
        public void onMapEvent(LifecycleItem event) {
            // Setting active to false first stops scheduleRefresh from queueing work while the
            // layers, markers, settings listener and running workers are torn down.
            if (event.event == LifecycleItem.LifecycleEvent.PAUSE) {
                active = false;
                if (refreshFuture != null) {
                    refreshFuture.cancel(true);
                    refreshFuture = null;
                }
                for (HaitiTileLayer layer : layerMap.values()) {
                    mapScreen.removeMapLayer(layer);
                }
                mapScreen.removeMapLayer(haitiLayer);
                mapSettings.removeListener(layerEventListener);
                if (mapData != null) {
                    mapScreen.removeMapData(mapData);
                    mapData = null;
                }
                if (updateThread != null) {
                    updateThread.interrupt();
                }
                if (layerLoader != null) {
                    layerLoader.interrupt();
                }
            } else if (event.event == LifecycleItem.LifecycleEvent.RESUME) {
                // Re-adds the traffic overlay and the kept tile layers, then schedules a refresh,
                // which rebuilds the markers that pause removed.
                active = true;
                mapSettings.listeners.add(layerEventListener);
                mapScreen.addLayer(haitiLayer);
                for (HaitiTileLayer layer : layerMap.values()) {
                    mapScreen.addLayer(layer);
                }
                scheduleRefresh();
            } else if (event.event == LifecycleItem.LifecycleEvent.ONDESTROY) {
                // Stops the scheduler and drops queued refresh tasks.
                scheduler.shutdownNow();
            }
        }

        @Override
        public void onItemSelected(PointItem marker) {
            boolean productsSelected = false;
            boolean zoom = false;
            for (QuickSelectionGroup quickSelectionGroup : mapConfig.getMobilityMap().getQuickSelectionGroup()) {
                for (QuickSelectionItem quickSelectionItem : quickSelectionGroup.getQuickSelectionItem()) {
                    if (quickSelectionItem.getLayerRef() != null && mapSettings.isItemEnabled(quickSelectionItem)) {
                        if (((quickSelectionItem.getLayerRef().getProductMask() != null && quickSelectionItem.getLayerRef().getProductMask() != 0) ||
                                (quickSelectionItem.getLayerRef().getPoiCategory() != null && !quickSelectionItem.getLayerRef().getPoiCategory().isEmpty()))) {
                            productsSelected = true;
                        }
                    }
                    if (quickSelectionItem.getLayerRef() != null && mapSettings.isItemEnabled(quickSelectionItem)) {
                        boolean fulfilled = true;
                        if (quickSelectionItem.getLayerRef().getMinZoomlevel() != null
                                && quickSelectionItem.getLayerRef().getMinZoomlevel() > mapSettings.zoomLevel) {
                            fulfilled = false;
                        }
                        // OR-accumulated: one enabled item without a min zoom, or with one at or
                        // below the current zoom, is enough to suppress the hint.
                        zoom |= fulfilled;
                    }
                }
            }
            // The config flag defaults to false, so the hint shows unless configured off.
            if (productsSelected && !zoom && !AppConfig.instance.getBoolean("MAP_HIDE_ZOOM_TO_SELECT", false)) {
                mapScreen.showNotification(R.string.haf_map_notification_zoom_to_select);
            }
        }

        @Override
        public void onSettingChanged(String group) {
            scheduleRefresh();
        }

        @Override
        public void onMapViewChanged(AreaItem event) {
            // The int cast truncates toward zero, so a zoom of 13.8 gives zoom level 13.
            mapSettings.zoomLevel = (int) event.getZoom();
            // The points are read by the next loader that LayerRefreshTask creates.
            mapSettings.points = event.getPoints();

            scheduleRefresh();
        }
    }

    public class ProductLayerListener implements MapRegistration.LocationsListener {

        @Override
        public void onStart() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onLocationsReceived(final Vector<MapMarker> markers) {
            // The loader calls back on its own thread; the marker swap is posted to the main
            // looper so map data changes only there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The old layer is removed first, so this manager keeps at most one marker
                    // layer on the map; null markers leave none.
                    if (mapData != null) {
                        mapScreen.removeMapData(mapData);
                    }
                    if (markers != null) {
                        BasicMapScreen screen = mapScreen;
                        // The vector is copied, so later changes to the loader's vector do not
                        // alter the displayed layer.
                        Vector<MapMarker> items = new Vector<MapMarker>(markers);
                        Context screenContext = screen.getContext();
                        BasicMapScreen.MapCallbackHandler clickListener = screen.new MapCallbackHandler(null);
                        MarkerLayer layer = new MarkerLayerImpl(screenContext, items, clickListener);
                        layer.init();
                        screen.mapComponent.addMapData(layer);
                        mapData = layer;
                    } else {
                        mapData = null;
                    }
                }
            });
        }
    }

    /**
     * The listener is registered with the screen and the traffic overlay is created only when the
     * mobility map is enabled; otherwise haitiLayer stays null.
     */
    public MapLayerManager(Context context, MapScreenConfig config, BasicMapScreen mapScreen, MapSettings mapSettings, LiveMapSettings settings) {
        this.context = context;
        this.mapScreen = mapScreen;
        this.mapConfig = config;
        this.mapSettings = mapSettings;
        this.layerMap = Collections.synchronizedMap(new HashMap<String, HaitiTileLayer>());
        this.layerEventListener = new LayerEventListener();
        if (isLayerEnabled()) {
            this.mapScreen.trackingListeners.add(layerEventListener);
            this.mapScreen.mapListeners.add(layerEventListener);
            this.haitiLayer = new TrafficOverlay(context, mapSettings, mapScreen);
        }
        if (this.mapScreen.mapConfiguration.isSaveSettingsPersistent()) {
            // restore the stored mobility map settings
            try {
                // "featurelist" holds '/'-separated entries of the form name#flag; for
                // "bike#true/bus#false", bike is enabled and bus disabled, because only entries
                // ending in "true" count.
                SharedPrefsStorage storage = (SharedPrefsStorage) HciUtils.getMapPreferences(this.mapSettings.config, "mobilitymapsettings");
                String[] features = AppUtils.splitString(storage.preferences.getString("featurelist", null), "/");
                if (storage.preferences.contains("group_state")) {
                    // "group_state" is a JSON boolean array that replaces the group flags.
                    this.mapSettings.groupEnabled = new JsonMapper().fromJson(storage.preferences.getString("group_state", null), boolean[].class);
                }
                if (storage.preferences.contains("walk_circles_enabled") && this.mapSettings.config.getWalkCircleConfig() != null
                        && this.mapSettings.config.getWalkCircleConfig().getShowToggleButton()) {
                    // The walk circle setting is restored only when the config offers its toggle
                    // button.
                    this.mapSettings.showWalkCircle = Boolean.parseBoolean(storage.preferences.getString("walk_circles_enabled", null));
                }
                this.mapSettings.settingsLoaded = true;
                for (String feature : features) {
                    this.mapSettings.setFeatureEnabled(feature.substring(0, feature.indexOf("#")), feature.endsWith("true"));
                }
                // ORs the masks of enabled items in enabled groups into the existing productMask;
                // masks 1 and 4 give 5.
                for (QuickSelectionGroup group : this.mapSettings.config.getMobilityMap().getQuickSelectionGroup()) {
                    if (group.getEnabled() != null && group.getEnabled()) {
                        for (QuickSelectionItem item : group.getQuickSelectionItem()) {
                            if (item.getLayerRef() != null && item.getLayerRef().getProductMask() != null
                                    && this.mapSettings.isItemEnabled(item)) {
                                this.mapSettings.productMask = item.getLayerRef().getProductMask().intValue() | this.mapSettings.productMask;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as an entry without '#' making substring throw, is printed,
                // and the steps already applied stay in effect.
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing mobility map config or a null enabled flag both count as disabled.
     */
    public boolean isLayerEnabled() {
        return mapConfig.getMobilityMap() != null && mapConfig.getMobilityMap().getEnabled() != null
                && mapConfig.getMobilityMap().getEnabled();
    }

    public class LayerUpdateThread extends Thread {

        public boolean force;

        public LayerUpdateThread(boolean force) {
            this.force = force;
        }

        @Override
        public void run() {

            if (!isLayerEnabled()) {
                return;
            }

            // The class-level lock means only one update thread, across all managers, builds
            // groups and prunes layers at a time.
            synchronized (LayerUpdateThread.class) {
                final Map<String, HaitiLayerGroup> groups = new HashMap<String, HaitiLayerGroup>();
                for (QuickSelectionGroup gr : mapConfig.getMobilityMap().getQuickSelectionGroup()) {
                    // A group is skipped only when its buttons do not modify settings and the
                    // group is disabled.
                    if (!gr.isButtonModifiesSettingsEnabled() && !mapSettings.isGroupEnabled(gr)) {
                        continue;
                    }
                    for (QuickSelectionItem quickSelectionItem : gr.getQuickSelectionItem()) {
                        if (quickSelectionItem.getHaitiRef() == null || quickSelectionItem.getLayerRef() == null) {
                            continue;
                        }
                        // Items whose tile layer has a max zoom below the current one are left
                        // out; max 15 at zoom 16 is skipped.
                        if (quickSelectionItem.getHaitiRef().getMaxZoomlevel() != null
                                && quickSelectionItem.getHaitiRef().getMaxZoomlevel() < mapSettings.zoomLevel) {
                            continue;
                        }
                        if (mapSettings.isItemEnabled(quickSelectionItem)) {
                            // Items sharing a tile-layer id merge their keys into one set.
                            HaitiLayerGroup layerEntries = groups.get(quickSelectionItem.getHaitiRef().getId());
                            if (layerEntries == null) {
                                layerEntries = new HaitiLayerGroup(new HashSet<String>(), quickSelectionItem.getHaitiRef());
                            }

                            layerEntries.layerNames.add(quickSelectionItem.getLayerRef().getHaitiKey());
                            groups.put(quickSelectionItem.getHaitiRef().getId(), layerEntries);
                        }
                    }
                }
                // Checked once, after grouping; a thread superseded by a newer refresh stops here,
                // before touching any layer.
                if (isInterrupted()) {
                    return;
                }

                //Remove unused layers
                synchronized (layerMap) {
                    // Layers with no enabled item get an empty name set, which clears their
                    // content while they stay in layerMap.
                    for (Map.Entry<String, HaitiTileLayer> entry : layerMap.entrySet()) {
                        if (!groups.containsKey(entry.getKey())) {
                            entry.getValue().setLayerNames(new HashSet<String>(), false);
                        }
                    }
                }

                // Layer creation and addLayer run on the main thread; groups is not changed after
                // this post.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override

                    public void run() {
                        for (Map.Entry<String, HaitiLayerGroup> entry : groups.entrySet()) {

                            HaitiTileLayer value = layerMap.get(entry.getKey());
                            if (value == null) {
                                // A tile layer is created the first time its id appears and is
                                // then reused from layerMap.
                                value = new HaitiTileLayer(context, entry.getValue().haitiLayer, mapScreen);
                            }
                            value.setLayerNames(entry.getValue().layerNames, force);
                            layerMap.put(entry.getKey(), value);
                            mapScreen.addLayer(value);
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs on the scheduler thread and replaces both workers with fresh ones built from the
     * current settings.
     */
    public class LayerRefreshTask implements Runnable {

        public boolean forceUpdate;

        public LayerRefreshTask(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        @Override
        public void run() {
            // Interrupting the previous thread lets it stop at its interrupt check instead of
            // posting stale layers.
            if (updateThread != null) {
                updateThread.interrupt();
            }

            updateThread = new LayerUpdateThread(forceUpdate);
            updateThread.start();

            if (layerLoader != null) {
                layerLoader.interrupt();
            }
            layerLoader = new MapRegistration(context, new ProductLayerListener(), mapConfig, mapSettings, mapSettings.points, true);
            layerLoader.sortablePoint = callback;

            // Extra listeners are attached before start so they see this load's results.
            for (MapRegistration.LocationsListener listener : layerListeners) {
                if (listener != null) {
                    layerLoader.listeners.add(listener);
                }
            }

            layerLoader.start();
            // The loading indicator is posted only when the loader reports it is still loading
            // after start.
            if (layerLoader.isLoading()) {
                mapScreen.loadingIndicatorManager.postBackgroundTask(R.string.haf_map_notification_loading, layerLoader);
            }
            // Clearing the reference keeps the next scheduleRefresh from cancelling a task that
            // already ran.
            refreshFuture = null;
        }
    }

    /**
     * Debounces bursts: view changes arriving every 30 ms keep cancelling the pending task, so
     * only the last one refreshes 100 ms later; cancel(true) may interrupt a task that has already
     * started.
     */
    public void scheduleRefresh() {
        if (isLayerEnabled() && active) {
            if (refreshFuture != null) {
                refreshFuture.cancel(true);
            }
            refreshFuture = scheduler.schedule(new LayerRefreshTask(false), 100L, TimeUnit.MILLISECONDS);
        }
    }
}
