package app.map.overlay2;

import android.os.Handler;
import android.os.Looper;

import app.map.tile.TileLayerManager;

import de.talnolor.data.GeoPoint;
import de.talnolor.maps.pojo.MapMode;
import de.talnolor.maps.pojo.MobilityMap;
import de.talnolor.maps.pojo.QuickSelectionGroup;
import de.talnolor.maps.pojo.QuickSelectionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The settings of one map screen: the shown mode, which quick selection groups and layers are on,
 * zoom, position, traffic and walk circles. Listeners hear of each change by its key.
 */
public class MapSettings {

    /**
     * Told of a changed setting by its key, e.g. "mapmodechanged", "WALK_CIRCLE" or "group-2".
     */
    public interface MapSettingsListener {
        void onSettingChanged(String key);
    }

    /**
     * A change to tell the listeners of.
     */
    public static class ChangeNotification {
        public final MapSettings settings;
        public final String key;

        public ChangeNotification(MapSettings settings, String key) {
            this.settings = settings;
            this.key = key;
        }
    }

    /**
     * A change posted to the main thread; running it tells the listeners.
     */
    public static class Change extends ChangeNotification implements Runnable {
        public Change(MapSettings settings, String key) {
            super(settings, key);
        }

        @Override
        public void run() {
            settings.listeners.dispatch(this);
        }
    }

    /**
     * The listeners of the settings.
     */
    public static class SettingsListeners {
        public final List<MapSettingsListener> list = new CopyOnWriteArrayList<>();

        public void add(MapSettingsListener listener) {
            if (listener != null && !list.contains(listener)) {
                list.add(listener);
            }
        }

        public void remove(MapSettingsListener listener) {
            list.remove(listener);
        }

        public void dispatch(ChangeNotification notification) {
            for (MapSettingsListener listener : list) {
                listener.onSettingChanged(notification.key);
            }
        }
    }

    public final MapScreenConfig config;
    public final SettingsListeners listeners = new SettingsListeners();
    public final Handler changes = new Handler(Looper.getMainLooper());

    public MapMode currentMode;
    public TileLayerManager tileLayerManager;
    public GeoPoint currentPosition;
    public GeoPoint[] points;
    public int zoomLevel;
    public int productMask;
    /**
     * Minutes from now of the traffic shown, -1 for no traffic.
     */
    public int trafficTimeOffset = -1;
    /**
     * The mode of the traffic situation control: 0 while off, else its level.
     */
    public int mode;
    public boolean showWalkCircle;
    public boolean settingsLoaded;
    /**
     * Whether each quick selection group of the configuration is on, in the configuration's order.
     */
    public boolean[] groupEnabled;
    /**
     * Layers and features switched on or off, by name.
     */
    public final Map<String, Boolean> features = new HashMap<>();
    /**
     * The configuration's quick selection items by the name of the layer they switch.
     */
    public final Map<String, QuickSelectionItem> quickSelectionItems = new HashMap<>();

    public MapSettings(MapScreenConfig config) {
        this.config = config;
        reload();
    }

    /**
     * Takes the groups, items and walk circle switch from the configuration again; set layers stay.
     */
    public void reload() {
        List<QuickSelectionGroup> groups = getGroups();
        boolean[] enabled = new boolean[groups.size()];
        quickSelectionItems.clear();
        for (int i = 0; i < groups.size(); i++) {
            QuickSelectionGroup group = groups.get(i);
            enabled[i] = groupEnabled != null && i < groupEnabled.length ? groupEnabled[i]
                    : group.getEnabled() != null && group.getEnabled();
            if (group.getQuickSelectionItem() != null) {
                for (QuickSelectionItem item : group.getQuickSelectionItem()) {
                    String layer = getLayer(item);
                    if (layer != null) {
                        quickSelectionItems.put(layer, item);
                    }
                }
            }
        }
        groupEnabled = enabled;
        if (!settingsLoaded && config.getWalkCircleConfig() != null) {
            showWalkCircle = config.getWalkCircleConfig().getEnabled();
        }
        notifyChanged("reload");
    }

    public List<QuickSelectionGroup> getGroups() {
        MobilityMap mobilityMap = config.getMobilityMap();
        if (mobilityMap == null || mobilityMap.getQuickSelectionGroup() == null) {
            return Collections.emptyList();
        }
        return new ArrayList<>(mobilityMap.getQuickSelectionGroup());
    }

    public void removeListener(MapSettingsListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners of the change at once, on this thread.
     */
    public void notifyChanged(String key) {
        listeners.dispatch(new ChangeNotification(this, key));
    }

    /**
     * Takes the mode the traffic situation control was set to (its listener passes it here).
     */
    public void setZoom(Integer zoom) {
        if (zoom != null) {
            mode = zoom;
        }
    }

    /**
     * The name of the layer an item switches: its location layer, tile layer or setting.
     */
    public String getLayer(QuickSelectionItem item) {
        if (item.getLayerRef() != null) {
            return item.getLayerRef().getId();
        }
        if (item.getHaitiRef() != null) {
            return item.getHaitiRef().getId();
        }
        if (item.getSettingsRef() != null) {
            return item.getSettingsRef().getId();
        }
        return null;
    }

    public void setLayerEnabled(String layer, boolean enabled) {
        if (layer != null) {
            features.put(layer, enabled);
        }
    }

    public void setFeatureEnabled(String feature, boolean enabled) {
        features.put(feature, enabled);
    }

    /**
     * An item is on as set, else as the configuration shows it initially.
     */
    public boolean isItemEnabled(QuickSelectionItem item) {
        Boolean enabled = features.get(getLayer(item));
        if (enabled != null) {
            return enabled;
        }
        return item.isEnabled != null && item.isEnabled;
    }

    public boolean isGroupEnabled(QuickSelectionGroup group) {
        int index = getGroups().indexOf(group);
        if (index >= 0 && groupEnabled != null && index < groupEnabled.length) {
            return groupEnabled[index];
        }
        return group.getEnabled() != null && group.getEnabled();
    }

    /**
     * Whether the map has told its visible area yet (the points of its last camera event).
     */
    public boolean isAvailable() {
        return points != null;
    }

    public void setTrafficMode(int minutes) {
        trafficTimeOffset = minutes;
    }

    public boolean isTrafficEnabled() {
        return config.isTrafficEnabled();
    }
}
