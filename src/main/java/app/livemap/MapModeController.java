/*
 * Chooses which map mode the screen shows and handles the toggle buttons that switch between map,
 * list and AR views. MapModeList sorts configured modes into map modes and list modes and
 * remembers the chosen index in each. setMapMode is the one path that stores a new mode in the
 * screen's MapSettings, notifies listeners, and applies it as a built-in normal or satellite map,
 * as the list view, or as custom tiles run by a TileLayerManager, optionally with offline
 * archives. The constructor restores the last mode from preferences, so mapScreen.mapState must
 * exist before construction.
 */
package app.livemap;

import android.content.Context;
import android.text.TextUtils;

import app.permission.CameraLocationRationale;
import app.permission.CompositePermissionChecker;
import app.permission.PermissionCheckResult;
import app.permission.PermissionHost;
import app.permission.PermissionRequester;
import app.map.overlay.MapType;
import app.map.api.MapController;
import map.listener.MarkerTag;
import app.livemap.marker.TileArchiveUpdater;
import app.map.overlay2.MapScreenConfig;
import app.map.overlay2.MapSettings;
import app.map.overlay2.OfflineSupportManager;
import app.map.tile.TileLayerManager;
import app.storage.SharedPrefsStorage;
import app.storage.Storage;
import app.hci.util.HciUtils;

import de.talnolor.maps.pojo.BoundingBox;
import de.talnolor.maps.pojo.MapMode;
import de.talnolor.maps.pojo.OfflineSupport;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.view.MultiStateToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MapModeController {

    /**
     * Called from setMapMode after the indexes are updated and before the mode is applied.
     */
    public ModeChangeListener modeChangeListener;
    public BasicMapScreen.ListModeSwitcher screenListener;

    public Context context;
    public BasicMapScreen mapScreen;
    public MapController mapView;

    public MultiStateToggleButton modeToggle;
    public MultiStateToggleButton listToggle;
    public MapModeList modeList;

    public static class MapModeList {
        /**
         * Taken from the tracking flag; when true, indexOfMode shifts every position by one.
         */
        public boolean defaultInList;
        public List<MapMode> modes = new ArrayList<>();
        public List<MapMode> listModes = new ArrayList<>();

        /**
         * -1 means nothing chosen yet; the getters then fall back to the first entry.
         */
        public int modeIndex = -1;
        public int listModeIndex = -1;

        public MapModeList(MapScreenConfig config, MapController mapView) {
            defaultInList = config.isTrackingEnabled();
            // A mode can land in both lists.
            for (MapMode mode : config.getMapModes()) {
                // system modes count unless the Hacon map component is used; modes with own tile URLs always count
                if ((Boolean.TRUE.equals(mode.getSystemModeMap()) || Boolean.TRUE.equals(mode.getSystemModeSatellite()))
                        && !"de.talnolor.haconmap.component.HaconMapComponent".equals(mapView.getClass().getName())
                        || !mode.getUrls().isEmpty() || !mode.getRetinaUrls().isEmpty()) {
                    modes.add(mode);
                }
                if (Boolean.TRUE.equals(mode.getSystemModeList())) {
                    listModes.add(mode);
                }
            }
        }

        /**
         * Returns a toggle position, not a list index. With tracking on and map modes present, a
         * map mode gives 1 and a list mode 2; with tracking off and no map modes, a list mode
         * gives 0; any other mode gives -1.
         */
        public int indexOfMode(MapMode mapMode) {
            if (mapMode == null) {
                return -1;
            }
            int offset = 0;
            if (defaultInList) {
                offset = 1;
            }
            if (hasModes()) {
                if (modes.contains(mapMode)) {
                    return offset;
                }
                offset++;
            }
            if (!listModes.isEmpty() && listModes.contains(mapMode)) {
                return offset;
            }
            return -1;
        }

        public MapMode getCurrentListMode() {
            if (listModeIndex != -1) {
                return listModes.get(listModeIndex);
            }
            if (listModes.size() > 0) {
                return listModes.get(0);
            }
            return null;
        }

        public MapMode getCurrentMode() {
            if (modeIndex != -1) {
                return modes.get(modeIndex);
            }
            if (modes.size() > 0) {
                return modes.get(0);
            }
            return null;
        }

        public boolean hasModes() {
            return !modes.isEmpty();
        }
    }

    /**
     * The list toggle carries mode ids; the first mode with a matching id is applied, while
     * multiple selections or unknown ids are ignored.
     */
    public class ModeSelectionListener implements MultiStateToggleButton.OnSelectionChangedListener {

        /**
         * Called when user selects different items
         *
         * @param selectedValues identifiers for selected values
         */
        @Override
        public void onSelectionChanged(String... selectedValues) {
            if (selectedValues != null && selectedValues.length == 1) {
                for (MapMode mode : modeList.modes) {
                    if (mode.getId().equals(selectedValues[0])) {
                        setMapMode(mode);
                        break;
                    }
                }
            }
        }
    }

    public class ToggleSelectionListener implements MultiStateToggleButton.OnSelectionChangedListener, MultiStateToggleButton.OnMapContentVisibilityChangedListener {

        public MultiStateToggleButton toggleButton;

        public ToggleSelectionListener(MultiStateToggleButton toggleButton) {
            this.toggleButton = toggleButton;
        }

        /**
         * Called when user selects different item
         *
         * @param selectedValues identifiers for selected values
         */
        @Override
        public void onSelectionChanged(String... selectedValues) {
            if (selectedValues != null && selectedValues.length == 1) {
                // AR opens the AR activity at once when every permission is granted; otherwise it
                // requests them only if the host activity is a PermissionHost, and does nothing
                // else.
                if (selectedValues[0].equals("AR")) {
                    Webbug.trackEvent("mobilitymap-displayed", new Webbug.KeyValue("type", "augmented"));

                    CompositePermissionChecker checker = new CompositePermissionChecker(context);
                    if (checker.isAllGranted()) {
                        HciUtils.startArActivity(context);
                    } else if (mapScreen.getActivity() instanceof PermissionHost) {
                        PermissionRequester requester = new PermissionRequester(
                                    mapScreen,
                                    checker,
                                    new CameraLocationRationale(mapScreen.getActivity()),
                                    this::onPermissionResult
                                );
                        requester.checkAndRequest();
                    }
                } else if (selectedValues[0].equals("LIST") && modeList.getCurrentListMode() != null) {
                    setMapMode(modeList.getCurrentListMode());
                } else if (selectedValues[0].equals("MAP")) {
                    setMapMode(modeList.getCurrentMode());
                }
            }
        }

        public void onPermissionResult(PermissionCheckResult result) {
            if (result.allGranted()) {
                HciUtils.startArActivity(context);
            } else {
                // On denial the toggle is reset to the position of the current mode, undoing the
                // AR selection.
                toggleButton.setValue(modeList.indexOfMode(mapScreen.mapState.currentMode));
            }
        }
    }

    /**
     * Describes the mode's base package file in the external "tiles" folder; file stays null when
     * no base package is configured.
     */
    public class OfflineMapSource implements TileArchiveUpdater.ArchiveRequest {

        public MapMode mapMode;
        public File file;

        public OfflineMapSource(MapMode mapMode) {
            this.mapMode = mapMode;
            if (!TextUtils.isEmpty(mapMode.getOfflineSupport().getBasePackage())) {
                this.file = new File(context.getExternalFilesDir("tiles"), mapMode.getOfflineSupport().getBasePackage());
            }
        }

        @Override
        public boolean isOnline() {
            // True only when a base package is configured and its file does not exist.
            return file != null && !file.exists();
        }

        @Override
        public String getUrl() {
            return null;
        }

        @Override
        public String getArchiveName() {
            return null;
        }

        @Override
        public String getTileName() {
            return mapMode.getOfflineSupport().getBasePackage();
        }

        @Override
        public int getBufferSize() {
            return -1;
        }
    }

    /**
     * Creating it starts a TileArchiveUpdater thread and registers the mode's offline support by
     * id in the shared OfflineSupportManager.
     */
    public class OfflineMapLoader implements MarkerTag {

        public MapMode mapMode;
        public final MapModeController controller = MapModeController.this;

        public OfflineMapLoader(MapMode mapMode) {
            this.mapMode = mapMode;

            new TileArchiveUpdater(context, null, new OfflineMapSource(mapMode)).start();

            OfflineSupportManager support = OfflineSupportManager.getInstance();
            String id = mapMode.getId();
            OfflineSupport offlineSupport = mapMode.getOfflineSupport();
            support.supportByName.put(id, offlineSupport);
        }
    }

    /**
     * Restores the mode stored under "currentmode" through setMapMode, then zooms to the initial
     * box when markers are shown, animated when traffic is enabled.
     */
    public MapModeController(Context context, BasicMapScreen mapScreen, MapController mapView, BasicMapScreen.ListModeSwitcher listener) {
        this.context = context;
        this.mapScreen = mapScreen;
        this.mapView = mapView;
        this.screenListener = listener;
        this.modeList = new MapModeList(mapScreen.mapConfiguration, mapView);
        Storage appState = HciUtils.getMapPreferences(mapScreen.mapConfiguration, "mobilitymapsettings");
        MapMode currentMode = mapScreen.mapConfiguration.getMapMode(((SharedPrefsStorage) appState).preferences.getString("currentmode", null));
        setMapMode(currentMode);

        if (mapScreen.showMarker) {
            if (mapScreen.mapConfiguration.isTrafficEnabled()) {
                mapScreen.zoomToInitialBoxAnimated();
            } else {
                mapScreen.zoomToInitialBox();
            }
        }
    }

    /**
     * Passing false sets null listeners, which detaches them; the mode toggle uses one listener
     * object for both selection and visibility changes.
     */
    public void setToggleListeners(boolean add) {
        if (modeToggle != null) {
            ToggleSelectionListener listener = null;
            if (add) {
                listener = new ToggleSelectionListener(modeToggle);
            }
            modeToggle.setOnSelectionChangedListener(listener);
            modeToggle.setOnMapContentVisibilityChangedListener(listener);
        }

        if (listToggle != null) {
            ModeSelectionListener modeListener = null;
            if (add) {
                modeListener = new ModeSelectionListener();
            }
            listToggle.setOnSelectionChangedListener(modeListener);
        }
    }

    /**
     * The mode's bounding boxes fall back to the screen config, and a missing zoom limit is passed
     * as -1.
     */
    public final void applyMapMode(MapType type, MapMode mode) {
        mapView.setMapMode(type);

        BoundingBox boundingBox = mode.getBoundingBox();
        if (boundingBox == null) boundingBox = mapScreen.mapConfiguration.getBoundingBox();
        mapView.setInitialBoundingBox(HciUtils.fromLatLong(boundingBox));

        BoundingBox maxBoundingBox = mode.getBoundingBoxMax();
        if (maxBoundingBox == null) maxBoundingBox = mapScreen.mapConfiguration.getMaxBoundingBox();
        mapView.setMaxBoundingBox(HciUtils.fromLatLong(maxBoundingBox));

        mapView.setMinZoomLevel(mode.getMinZoomlevel() != null ? mode.getMinZoomlevel().intValue() : -1.0F);
        mapView.setMaxZoomLevel(mode.getMaxZoomlevel() != null ? mode.getMaxZoomlevel().intValue() : -1.0F);
    }

    public void setMapMode(MapMode data) {
        synchronized (this) {
            MapSettings mapState = mapScreen.mapState;

            MapMode oldMode = mapState.currentMode;

            // data is dereferenced, so it must not be null; choosing the current mode again
            // returns before any notification.
            if (oldMode != null && oldMode.getId().equals(data.getId())) return;
            mapState.currentMode = data;
            // Listeners learn of the change before the indexes are updated and before the mode is
            // applied.
            mapState.notifyChanged("mapmodechanged");

            // remember the position of the new mode in the mode lists
            MapMode newMode = mapScreen.mapState.currentMode;
            if (newMode != null) {
                // Indexes change only when the new mode is in that list; otherwise the previous
                // choice is kept.
                if (modeList.modes.contains(newMode)) {
                    modeList.modeIndex = modeList.modes.indexOf(newMode);
                }
                if (modeList.listModes.contains(newMode)) {
                    modeList.listModeIndex = modeList.listModes.indexOf(newMode);
                }
            }

            if (modeChangeListener != null) modeChangeListener.onChanged(data);

            if (mapScreen.mapConfiguration.isSaveSettingsPersistent()) {
                mapState.reload();
            }
            // A tile manager for another mode gets attachLayers and is dropped, so only the new
            // mode can own one.
            if (mapState.tileLayerManager != null && !mapState.tileLayerManager.getId().equals(data.getId())) {
                mapState.tileLayerManager.attachLayers();
                mapState.tileLayerManager = null;
            }
            // The flags are tested in order, so a mode marked both map and list is applied as a
            // normal map.
            if (data.getSystemModeMap() != null && data.getSystemModeMap()) {
                applyMapMode(MapType.NORMAL, data);
            } else if (data.getSystemModeSatellite() != null && data.getSystemModeSatellite()) {
                applyMapMode(MapType.SATELLITE, data);
            } else if (data.getSystemModeList() != null && data.getSystemModeList()) {
                screenListener.switchToList();
            } else {
                // Custom modes use an EMPTY base map plus a TileLayerManager; if one for the same
                // id already exists, nothing is rebuilt.
                if (mapState.tileLayerManager == null || !mapState.tileLayerManager.getId().equals(data.getId())) {

                    applyMapMode(MapType.EMPTY, data);

                    if (data.getOfflineSupport() != null) {
                        mapState.tileLayerManager = new TileLayerManager(context, data, mapScreen, new OfflineMapLoader(data));
                    } else {
                        mapState.tileLayerManager = new TileLayerManager(context, data, mapScreen, null);
                    }
                    mapState.tileLayerManager.detachLayers();
                }
            }
            // Leaving a list mode for any non-list mode switches the screen back to the map after
            // the new mode is applied.
            if (oldMode != null && Boolean.TRUE.equals(oldMode.getSystemModeList()) && !Boolean.TRUE.equals(data.getSystemModeList())) {
                screenListener.switchToMap();
            }
        }
    }

    /**
     * Returns the remembered map mode or the first one, not mapState.currentMode, so the two
     * differ while a list mode is active.
     */
    public MapMode getCurrentMapMode() {
        return modeList.getCurrentMode();
    }

    public boolean hasMapModes() {
        return modeList.hasModes();
    }

    public interface ModeChangeListener {
        void onChanged(MapMode mode);
    }
}
