/*
 * Builds a bottom sheet with live map, network and walk circle layer toggles plus a close icon,
 * and ties each toggle to state held by mapScreen. The constructor inflates the layout and
 * attaches listeners. onAttachedToWindow then shows or hides each toggle's group based on the
 * screen's map configuration and copies the current state into it. Since onAttachedToWindow reads
 * mapScreen without a null check, mapScreen must be assigned before the view is attached. The
 * checked listeners write changes back to the live map controller or the map settings, and the
 * live map and network toggles also report clicks to tracking.
 */
package de.talnolor.maps.view;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.common.BitmapUtils;
import app.common.ViewUtilsKt;
import app.core.map.livemap.LiveMapController;
import app.map.overlay2.LiveMapSettings;
import app.map.overlay2.MapScreenConfig;
import app.map.overlay2.MapSettings;
import app.storage.SharedPrefsStorage;
import app.storage.Storage;
import app.storage.StorageFactory;

import de.talnolor.android.R;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.view.MultiStateToggleButton;

import app.hci.util.HciUtils;

/**
 * Bottom sheet view with toggles for the live map, network and walk circle layers of the map.
 */
public class MapMaterialBottomSheet extends FrameLayout {

    public BasicMapScreen mapScreen;
    public CompoundButton liveMapButton;
    public CompoundButton walkCirclesButton;
    public CompoundButton networkButton;
    public View.OnClickListener onCloseClickListener;
    public MultiStateToggleButton mapMaterialButton;

    public MapMaterialBottomSheet(Context context) {
        super(context);
        // Inflates into this view itself, so the findViewById calls below search that layout. A
        // button missing from the layout comes back null, which is why each one is null-checked
        // before use.
        FrameLayout.inflate(getContext(), R.layout.haf_view_map_bottom_sheet, this);
        mapMaterialButton = findViewById(de.talnolor.common.R.id.button_map_material);

        liveMapButton = findViewById(de.talnolor.common.R.id.button_map_live_map);
        if (liveMapButton != null) {
            liveMapButton.setOnCheckedChangeListener(new LiveMapCheckedListener());
            // The checked listener changes state, while the click listener only tracks.
            // CompoundButton toggles its check before calling the click listener, so the click
            // listener sees the new state.
            liveMapButton.setOnClickListener(new LayerClickListener(liveMapButton, "livemap"));
        }

        networkButton = findViewById(de.talnolor.common.R.id.button_map_network);
        if (networkButton != null) {
            networkButton.setOnCheckedChangeListener(new NetworkCheckedListener());
            networkButton.setOnClickListener(new LayerClickListener(networkButton, "routemap"));
        }

        walkCirclesButton = findViewById(de.talnolor.common.R.id.button_map_walk_circles);
        if (walkCirclesButton != null) {
            // Walk circles get no tracking click listener, unlike the live map and network
            // toggles.
            walkCirclesButton.setOnCheckedChangeListener(new WalkCirclesCheckedListener());
        }

        // Reads onCloseClickListener when the click happens, so setOnCloseClickListener can be
        // called any time after construction. With no listener set, the click does nothing.
        ViewUtilsKt.setOnClick(findViewById(de.talnolor.common.R.id.image_map_flyout_close), clickedView -> {
            if (onCloseClickListener != null) {
                onCloseClickListener.onClick(clickedView);
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // handle enabled and checked state
        MapScreenConfig mapConfig = mapScreen.mapConfiguration;
        if (liveMapButton != null) {
            boolean livemapVisible = mapScreen.isLivemapButtonVisible();
            ViewUtilsKt.setVisibleSimple(findViewById(de.talnolor.common.R.id.group_map_live_map), livemapVisible);
            if (livemapVisible) {
                // setChecked calls LiveMapCheckedListener only when the state actually changes. In
                // that case the sync also refreshes markers and re-persists the flag; an unchanged
                // state produces no callback.
                liveMapButton.setChecked(mapScreen.mapModeManager.liveMapEnabled);
            }
        }

        if (networkButton != null) {
            // The network toggle is shown only when the configuration defines a network layer. A
            // missing configuration hides it.
            boolean networkVisible = mapConfig != null && mapConfig.getNetworkHaitiLayer() != null;
            ViewUtilsKt.setVisibleSimple(findViewById(de.talnolor.common.R.id.group_map_network), networkVisible);
            if (networkVisible) {
                networkButton.setChecked(mapScreen.mapModeManager.liveMapSettings.networkLayerEnabled);
            }
        }

        if (walkCirclesButton != null) {
            ImageView walkCirclesImage = findViewById(de.talnolor.common.R.id.group_map_walk_circles_image);
            if (walkCirclesImage != null && mapConfig != null && mapConfig.getWalkCircleConfig() != null) {
                // Loads the icon by its configured resource name, passing 0 as the fallback
                // resource id.
                walkCirclesImage.setImageResource(BitmapUtils.getDrawableResourceIdOrDefault(getContext(), mapConfig.getWalkCircleConfig().getIconResName(), 0));
            }

            boolean showWalkCircles = mapConfig != null && mapConfig.getWalkCircleConfig() != null
                    && mapConfig.getWalkCircleConfig().getShowToggleButton();
            ViewUtilsKt.setVisibleSimple(findViewById(de.talnolor.common.R.id.group_map_walk_circles), showWalkCircles);
            if (showWalkCircles) {
                walkCirclesButton.setChecked(mapScreen.mapState.showWalkCircle);
            }
        }
    }

    public void setOnCloseClickListener(OnClickListener onCloseClickListener) {
        this.onCloseClickListener = onCloseClickListener;
    }

    public class LiveMapCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            BasicMapScreen screen = mapScreen;
            LiveMapController controller = screen.mapModeManager;
            // The flag is set first so that refreshMarkers and updateSettingsVisibility see the
            // new value. Markers are refreshed only once the map component has loaded.
            controller.liveMapEnabled = isChecked;
            if (controller.mapScreen.mapComponent.isMapLoaded()) {
                controller.refreshMarkers();
            }
            screen.updateSettingsVisibility();
            LiveMapController currentController = screen.mapModeManager;
            if (currentController.mapScreen.mapConfiguration.isSaveSettingsPersistent()) {
                LiveMapSettings liveMapSettings = currentController.liveMapSettings;
                // persist the live map state per settings id; failures are ignored
                try {
                    // Stores the flag as the string "true" or "false" under livemapenabled, in a
                    // store named after the settings key. The cast requires the factory to return
                    // a SharedPrefsStorage. Any exception, including a failed cast, is swallowed,
                    // so the in-memory toggle still takes effect.
                    Storage storage = new StorageFactory(screen.getContext()).getStorage("livemapsettings_" + liveMapSettings.key);
                    String value = "" + isChecked;
                    ((SharedPrefsStorage) storage).preferences.edit().putString("livemapenabled", value).apply();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public class WalkCirclesCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            MapSettings mapSettings = mapScreen.mapState;
            mapSettings.showWalkCircle = isChecked;
            // Dispatching a WALK_CIRCLE change notification is what tells map settings listeners
            // about the new value; setting the field alone notifies no one.
            mapSettings.listeners.dispatch(new MapSettings.ChangeNotification(mapSettings, "WALK_CIRCLE"));
        }
    }

    public class NetworkCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            LiveMapSettings liveMapSettings = mapScreen.mapModeManager.liveMapSettings;
            // Saves after every change, without checking isSaveSettingsPersistent, unlike the live
            // map listener.
            liveMapSettings.networkLayerEnabled = isChecked;
            liveMapSettings.saveSettings();
        }
    }

    /**
     * Tracks layer checks/unchecks
     */
    public static class LayerClickListener implements OnClickListener {

        public String layerType;
        public Checkable target;

        public LayerClickListener(Checkable target, String layerType) {
            this.layerType = layerType;
            this.target = target;
        }

        @Override
        public void onClick(View v) {
            // Runs after the toggle has flipped, so checking sends layer-added and unchecking
            // sends layer-removed, tagged with the layer type, e.g. livemap or routemap.
            Webbug.trackEvent(target.isChecked() ? "mobilitymap-layer-added" : "mobilitymap-layer-removed", new Webbug.KeyValue("type", layerType));
        }
    }

}
