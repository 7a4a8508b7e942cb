/*
 * Shows live vehicle markers over a map screen and keeps them moving. The constructor builds the
 * settings from the map configuration and, if the configuration asks for it, from stored
 * preferences. It also registers a lifecycle listener and a map event listener on the screen.
 * Resuming starts two background loops and pausing stops them. The fetch loop requests vehicles
 * inside the visible rectangle, then creates, updates or drops markers in the shared markers map.
 * After each successful fetch it wakes the animation loop, which interpolates each marker's
 * current position and direction. Both loops post every map change to a main-looper handler, and
 * neither does work until the map has reported its bounds.
 */
package app.core.map.livemap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AlertDialog;

import app.push.subscription.Connection;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.Navigable;
import app.push.subscription.Part;
import app.push.subscription.LineProduct;
import app.data.request.geo.RequestOptions;
import app.core.AppComponents;
import app.core.AppConfig;
import app.core.TalnolorException;
import app.hci.request.JourneyGeoPosRequestBuilder;
import app.map.overlay.LiveMapMarker;
import app.map.overlay.MapMarker;
import app.map.overlay.MapPolyline;
import app.map.overlay.Scalable;
import app.map.api.MapController;
import app.map.api.MapOptions;
import app.map.overlay3.AreaItem;
import app.map.overlay3.LifecycleItem;
import app.map.overlay3.PointItem;
import app.map.overlay3.StopItem;
import app.map.flyout.MapFlyoutProvider;
import app.map.flyout.TrainFlyout;
import map.listener.EmptyMapEventListener;
import map.listener.MapEventListener;
import map.listener.MapSelectionListener;
import app.map.hint.LoadingMapNotification;
import app.map.infobox.InfoBoxHost;
import app.map.overlay2.LiveMapSettings;
import app.map.overlay2.MarkerLayer;
import app.livemap.MapSelectionClickListener;
import app.livemap.marker.JourneyArrowFactory;
import app.livemap.marker.LiveMapIconFactory;
import app.livemap.marker.LiveMapCameraController;
import app.map.tile.HaitiTileLayer;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.request.task.HciClient;
import app.storage.SharedPrefsStorage;
import app.util.AppUtils;
import app.common.BitmapUtils;
import app.common.ProductIcon;

import de.talnolor.android.R;
import de.talnolor.app.MainConfig;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.GeoRect;
import de.talnolor.data.TalnolorDataTypes.FlyoutType;
import de.talnolor.data.TalnolorDataTypes.MapHintType;
import de.talnolor.data.TalnolorDataTypes.ZugPosMode;
import de.talnolor.data.Location;
import de.talnolor.hci.model.HCIRequest;
import de.talnolor.maps.flyout.Flyout;
import de.talnolor.maps.pojo.LiveMap;
import de.talnolor.maps.pojo.LiveMapProduct;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.maps.view.LiveMapButton;

import app.storage.StorageFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Its public fields are shared between the main thread, which handles map events and runs the
 * posted marker changes, and the fetch and animation threads, which read bounds, zoom, filter and
 * selection state on every cycle.
 */
public class LiveMapController implements LiveMapSettings.SettingsListener {

    /**
     * Used as maxJourneys in each fetch request; it also keeps the per-result stacking offset
     * idx/256 below 1, so markers never jump into the next integer zIndex.
     */
    private final static int MAXRESULTS = 256;

    /**
     * Written by onMapViewChanged on the main thread and read by both loops. It decides which
     * products are requested, how long the animation loop pauses, and whether styleMarker adds
     * labels (only from zoom 10 upward).
     */
    public volatile float zoom = 0f;
    /**
     * Only replaced when the map reports at least two points, and the first two are used as
     * opposite corners of the query and visibility rectangle. While it is null, both loops skip
     * their work and only wait.
     */
    public volatile GeoPoint[] routePoints;
    public float heading;

    /**
     * Key from keyFor of the selected vehicle. The stale and out-of-bounds removals both spare
     * this marker, and the animation loop tracks it with the camera.
     */
    public String selectedId;
    /**
     * When true, the marker updates show only the marker whose key equals selectedId and hide all
     * others.
     */
    public boolean selectionActive;

    /**
     * Controls whether tapping a plain map item in onItemSelected also clears the screen's
     * selected location and closes the flyout.
     */
    public boolean autoSelect = true;

    /**
     * When set, the fetch loop sends its station number as the station filter whenever a live map
     * configuration exists, ahead of all station filter options.
     */
    public Location stationLocation;
    /**
     * Makes the screen's selected location count as the station filter when the configuration
     * offers the station filter as a button.
     */
    public volatile boolean stationFilterTouched;

    /**
     * Stored user choice, or the configuration's enabled flag as the fallback. In
     * shouldShowLiveMap a true value shows the live map regardless of the configuration, as long
     * as the filter precondition holds.
     */
    public boolean liveMapEnabled;

    public final Context context;
    public final BasicMapScreen mapScreen;
    public final AppComponents mapHost;
    public final MapController mapView;
    /**
     * Bound to the main looper, so every marker and map change that the background loops post runs
     * on the UI thread.
     */
    public Handler handler;

    /**
     * Each holder keeps at most one running loop; its start() stops the previous loop before
     * creating a new thread.
     */
    public FetchThreadHolder refreshThread = new FetchThreadHolder();
    public AnimationThreadHolder animationThread = new AnimationThreadHolder();

    /**
     * Set and cleared by lifecycleListener; map view changes only wake the fetch loop while this
     * is true.
     */
    public volatile boolean resumed = false;

    /**
     * Vehicle key to marker host. Entries are put and removed in runnables on the main thread,
     * while both background loops iterate it; the concurrent map lets them do so without a
     * ConcurrentModificationException.
     */
    public Map<String, InfoBoxHost> markers = new ConcurrentHashMap<>();
    public LiveMapSettings liveMapSettings;

    public FilterState filter = new FilterState();

    // *** verschiedene Hintergrundelemente, die die Liveansicht anzeigen ***

    public HaitiTileLayer trafficLayer; //Verkehrsnetzlayer
    /**
     * Handed to each TrainFlyout, and the animation loop moves its followState and overviewState
     * cameras onto the selected vehicle.
     */
    public LiveMapCameraController markerPainter; // verfolgt den ausgewählten Zug
    public LiveMapIconFactory markerIconFactory; // für die Erstellung der Marker-Bilder
    public JourneyArrowFactory ringStyler; //Für die Ringe um die Icons


    /**
     * Update the livemap whenever we resume, etc.
     */
    public MapSelectionListener lifecycleListener = new MapSelectionListener() {
        // RESUME sets resumed before refreshing, so map view changes after this point can wake the
        // fetch loop. PAUSE stops both loops and takes the network layer off the map.
        @Override
        public void onMapEvent(LifecycleItem item) {
            if (item.event == LifecycleItem.LifecycleEvent.RESUME) {
                resumed = true;
                refreshMarkers();
                updateLayer(true);
            }
            else if (item.event == LifecycleItem.LifecycleEvent.PAUSE) {
                resumed = false;
                refreshThread.stop();
                animationThread.stop();
                updateLayer(false);
            }
        }
    };

    /**
     * Basic initialization
     */
    public LiveMapController(BasicMapScreen mapScreen, AppComponents mapHost, MapController mapView, LiveMapButton liveMapButton) {
        // Created here so that handler posts from either background thread always land on the UI
        // thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.mapHost = mapHost;
        this.context = mapHost.getContext();
        this.mapScreen = mapScreen;
        this.mapView = mapView;

        this.filter.button = liveMapButton;

        // listeners registrieren --> lifecycleListener und mapEventListener
        mapScreen.trackingListeners.add(lifecycleListener);
        // Field initializers run before the constructor body, so mapEventListener and
        // lifecycleListener are already non-null when they are registered.
        mapScreen.mapListeners.add(mapEventListener);

        // liveMapSettings initialisieren (Auslesen der LiveMapDaten aus Mapconfig)
        LiveMap liveMapConfig = this.mapScreen.mapConfiguration.getLiveMap();
        this.liveMapSettings = new LiveMapSettings(this.mapScreen.mapConfiguration.getName(), liveMapConfig, this.mapScreen.mapConfiguration);

        // Without configured products, settings.products keeps whatever LiveMapSettings assigned.
        // Otherwise it becomes a new list holding product.clone() for each configured product, and
        // later enable flags are set on these elements.
        List<LiveMapProduct> products = liveMapConfig != null ? liveMapConfig.getProducts() : null;
        if (products != null) {
            this.liveMapSettings.products = new LinkedList<>();
            for (LiveMapProduct product : products) {
                this.liveMapSettings.products.add(product.clone());
            }
        }

        // The state is only assigned when the configuration offers the option; otherwise the
        // LiveMapSettings default stays.
        if (liveMapConfig != null && liveMapConfig.getOptionTrainsWithoutRealtime()) {
            if (liveMapConfig.getTrainsWithoutRealtimeActivated()) {
                this.liveMapSettings.trinasState = LiveMapSettings.TrinasState.Activated;
            } else {
                this.liveMapSettings.trinasState = LiveMapSettings.TrinasState.Deactivated;
            }
        }

        // Without the option, line numbers are NotAvailable, and styleMarker then never adds the
        // line label variant.
        if (liveMapConfig != null && liveMapConfig.getOptionTrainNumbers()) {
            this.liveMapSettings.lineNumberState = LiveMapSettings.ConnectionState.Activated;
        } else {
            this.liveMapSettings.lineNumberState = LiveMapSettings.ConnectionState.NotAvailable;
        }

        // haitiLayer
        if (this.mapScreen.mapConfiguration.getNetworkHaitiLayer() == null || this.mapScreen.mapConfiguration.getNetworkHaitiLayer().getEnabled() == Boolean.FALSE) {
            this.liveMapSettings.networkLayerEnabled = false;
        }

        // Stored values live in a storage named "livemapsettings_" plus the settings key, each as
        // a string. Enum states are kept as ordinal numbers. Any exception, such as a bad number
        // or an out-of-range ordinal, ends the loading silently, and values applied before it stay
        // in place.
        if (this.mapScreen.mapConfiguration.isSaveSettingsPersistent()) {
            // gespeicherte Einstellungen laden
            LiveMapSettings settings = this.liveMapSettings;
            try {
                SharedPrefsStorage storage = (SharedPrefsStorage) new StorageFactory(context).getStorage("livemapsettings_" + settings.key);
                if (storage.preferences.contains("zugposmode")) {
                    // The stored string is parsed as an index into ZugPosMode.values(), so "1"
                    // selects the second constant.
                    settings.zugPosMode = ZugPosMode.values()[Integer.parseInt(storage.preferences.getString("zugposmode", null))];
                }
                if (storage.preferences.contains("networklayer")) {
                    settings.networkLayerEnabled = Boolean.parseBoolean(storage.preferences.getString("networklayer", null));
                }
                if (storage.preferences.contains("productbits")) {
                    String productBits = storage.preferences.getString("productbits", null);
                    // The stored value is a "|" separated list of enabled product ids. For example
                    // "a|c" enables products a and c and disables all others. An empty string
                    // leaves every product flag as configured.
                    if (!TextUtils.isEmpty(productBits) && settings.products != null) {
                        String[] productIds = AppUtils.splitString(productBits, "|");
                        for (LiveMapProduct product : settings.products) {
                            boolean enabled = false;
                            for (String productId : productIds) {
                                if (productId.equals(product.getId())) {
                                    enabled = true;
                                }
                            }
                            product.setEnabled(enabled);
                        }
                    }
                }
                if (storage.preferences.contains("linenumber")) {
                    settings.lineNumberState = LiveMapSettings.ConnectionState.values()[Integer.parseInt(storage.preferences.getString("linenumber", null))];
                }
                if (storage.preferences.contains("trinaswithoutrt")) {
                    settings.trinasState = LiveMapSettings.TrinasState.values()[Integer.parseInt(storage.preferences.getString("trinaswithoutrt", null))];
                }
                if (storage.preferences.contains("livemapenabled")) {
                    // Stays null when nothing is stored, which lets the configuration decide
                    // liveMapEnabled below.
                    settings.enabled = Boolean.valueOf(storage.preferences.getString("livemapenabled", null));
                }
            } catch (Exception e) {
            }
        }

        // Built after stored product flags are applied, so the icon factory sees the final product
        // list.
        this.markerIconFactory = new LiveMapIconFactory(context, this.liveMapSettings.products);
        // A stored choice wins; without one the configuration's enabled flag decides, and a
        // missing configuration means false.
        this.liveMapEnabled = this.liveMapSettings.enabled != null ? this.liveMapSettings.enabled : liveMapConfig != null && liveMapConfig.isEnabled();

        // When the screen is already resumed, the loops are started here instead of waiting for a
        // RESUME event.
        if (this.mapScreen.resumed) {
            refreshMarkers();
        }

        // Verbindung zwischen liveMapSettings und LiveMapController herstellen
        this.liveMapSettings.listener = this;

        this.markerPainter = new LiveMapCameraController(mapScreen, this);

        // Verkehrsnetzlayer anlegen
        if (this.mapScreen.mapConfiguration != null && this.mapScreen.mapConfiguration.getNetworkHaitiLayer() != null) {
            this.trafficLayer = new HaitiTileLayer(context, this.mapScreen.mapConfiguration.getNetworkHaitiLayer(), mapScreen);
            // Only the "network" layer is shown, at zIndex 500.
            this.trafficLayer.setLayerNames(new HashSet<>(Arrays.asList("network")), false);
            trafficLayer.zIndex = 500f;
        }

        ringStyler = new JourneyArrowFactory(context);
    }

    /**
     * Start or stop the live map updates depending on whether the live map should be shown.
     */
    public final void refreshMarkers() {
        // Hiding stops both loops and then removes every marker from the map and from the markers
        // map. Entries can be removed while iterating because the map is concurrent.
        if (!shouldShowLiveMap()) {
            refreshThread.stop();
            animationThread.stop();
            for (Map.Entry<String, InfoBoxHost> marker : markers.entrySet()) {
                String key = marker.getKey();
                InfoBoxHost infobox = marker.getValue();

                if (infobox != null) {
                    mapView.removeMarker(infobox.getMapElement().vehicle);
                }
                if (key != null) {
                    markers.remove(key);
                }
            }

            // The flyout type counts as NONE when there is no flyout, its provider reports no
            // type, or it is closed. Only an open journey flyout is then closed.
            Flyout flyout = mapScreen.flyout;
            FlyoutType type;
            if (flyout == null) {
                type = FlyoutType.NONE;
            } else {
                MapFlyoutProvider provider = flyout.getActiveProvider();
                type = provider != null ? provider.getFlyoutType() : null;
                if (type == null || flyout.getState() == Flyout.FlyoutState.CLOSED) {
                    type = FlyoutType.NONE;
                }
            }
            if (type == FlyoutType.JOURNEY) {
                mapScreen.showFlyout(null, true);
            }
        } else {
            // start() on each holder stops any running loop first, so repeated calls replace the
            // threads rather than adding more.
            refreshThread.start();
            animationThread.start();
        }
    }

    /**
     * Waking the animation loop makes it recompute labels, visibility and camera tracking without
     * waiting for its next pause to end.
     */
    public void clearSelection() {
        selectedId = null;
        animationThread.wake();
    }

    /**
     * Setzt den Verbindungs- bzw. Fahrtfilter und sammelt die Wegpunkte des Layers.
     */
    public void applyFilter(Connection connection, Part journey, MarkerLayer layer) {
        // The filter only turns on for an object whose filter type the configuration enables. For
        // example, a connection with the connection filter disabled and no journey gives false,
        // and both fields are cleared. When it is true, both objects are stored as passed.
        boolean applyFilter = (connection != null && filter.isConnectionFilterEnabled() || journey != null && filter.isJourneyFilterEnabled());
        filter.filterOn = applyFilter;

        // trainPoints is reset for the fetch loop to refill, and pathPoints stays null unless a
        // layer provides points below.
        filter.trainPoints = new LinkedList<>();
        filter.pathPoints = null;
        filter.connection = !applyFilter ? null : connection;
        filter.journey = !applyFilter ? null : journey;

        // Den Weg von der Journey oder der Connection rekonstruieren
        if (filter.isFiltered() && layer != null) {
            LinkedList<GeoPoint> points = new LinkedList<>();
            for (Scalable scalable : layer.layers) {
                if (scalable instanceof MapPolyline) {
                    points.addAll(((MapPolyline)scalable).points.points);
                }
            }
            for (MapMarker marker : layer.copyMarkers()) {
                points.add(marker.location.getPoint());
            }

            filter.pathPoints = points.toArray(new GeoPoint[points.size()]);
        }
    }

    public MapEventListener mapEventListener = new EmptyMapEventListener()  {

        @Override
        public void onMapViewChanged(AreaItem e) {
            // A report with fewer than two points keeps the previous bounds, while zoom and
            // heading are always taken. wake() also starts a fetch loop when none is running.
            GeoPoint[] mapRoutePoints = e.getPoints();
            if (mapRoutePoints != null && mapRoutePoints.length >= 2) {
                routePoints = mapRoutePoints;
            }
            zoom = e.getZoom();
            heading = e.getBearing();
            if (shouldShowLiveMap() && resumed) {
                refreshThread.wake();
            }
        }

        /**
         * Handles a tap on a train marker and opens its flyout, or a selection list if
         * several trains lie on top of each other.
         *
         * @param item the tapped map item
         */
        @Override
        public void onVehicleMarkerClicked(StopItem item) {
            // The tapped vehicle is matched to an existing marker through its key; a vehicle
            // without info gets no selection.
            Part tappedPart = item.vehicle;
            LiveMapMarker newSelection = null;

            if (tappedPart != null && tappedPart.getInfo() != null) {
                InfoBoxHost marker = markers.get(keyFor(tappedPart));
                if (marker != null) {
                    newSelection = marker.getMapElement();
                }
            }

            // With multi-train click, the other markers whose current pixel position lies near the
            // tapped marker are collected. One result opens its flyout, several open a choice
            // dialog, and none closes the flyout.
            if (mapScreen.mapConfiguration.getLiveMap() != null && mapScreen.mapConfiguration.getLiveMap().getMultiTrainClick()) {
                List<LiveMapMarker> flyouts = new LinkedList<>();
                if (newSelection != null) {
                    long now = (new TalnolorDateTime()).getMillis();
                    Iterator<InfoBoxHost> markerIterator = markers.values().iterator();

                    flyouts.add(newSelection);

                    GeoPoint pos = newSelection.vehicle.getPointAt(now, null, true);
                    if (pos != null) {
                        Point clickedMarker = mapView.toPixels(pos,null);

                        // Wenn überhaupt Koordinaten vorhanden sind:
                        if (clickedMarker != null) {
                            // Andere Marker auf dem Bildschirm finden und ins Array packen:
                            // Ergebnis: Array von Markern, die "übereinander" liegen
                            int touchSlopSquare = ViewConfiguration.get(context).getScaledTouchSlop();
                            Rect tappedArea = new Rect(clickedMarker.x - touchSlopSquare, clickedMarker.y - touchSlopSquare,
                                    clickedMarker.x + touchSlopSquare, clickedMarker.y + touchSlopSquare);
                            while (markerIterator.hasNext()) {
                                InfoBoxHost otherInfo = markerIterator.next();
                                if (otherInfo.getMapElement() != null && otherInfo.getMapElement().vehicle != null) {
                                    LiveMapMarker otherMarker = otherInfo.getMapElement();
                                    // The tapped marker was added first and is skipped here, so it
                                    // appears once and stays at the head of the list.
                                    if (otherMarker == newSelection) continue;
                                    pos = otherMarker.vehicle.getPointAt(now, null, true);
                                    if (pos != null) {
                                        Point pt = mapView.toPixels(pos, null);
                                        if (pt != null &&
                                                tappedArea.contains(pt.x, pt.y)) {
                                            flyouts.add(otherMarker);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Nur 1 Marker: direkt in den Flyout:
                if (flyouts.size() == 1) {
                    LiveMapMarker m = flyouts.get(0);
                    mapScreen.setSelectedLocation(null);
                    mapScreen.showFlyout(new TrainFlyout(mapHost, m, mapScreen, markerIconFactory, markerPainter),true);
                    selectedId = keyFor(flyouts.get(0).vehicle);
                }
                // Mehr als ein Marker: Auswahlbox:
                else if (flyouts.size() > 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    List<Map<String, String>> trainList = new LinkedList<>();
                    // *** Liste mit Namen und Icons befüllen ***
                    for (LiveMapMarker trainMarker : flyouts) {
                        LineProduct train = trainMarker.vehicle;
                        Map<String, String> entry = new HashMap<>();
                        // SimpleAdapter binds the "img" string to the ImageView by parsing it as a
                        // drawable resource id.
                        entry.put("img", "" + new ProductIcon(context, train).getDrawableId());
                        entry.put("txt", "" + train.getName());
                        trainList.add(entry);
                    }

                    final SimpleAdapter adapter = new SimpleAdapter(context, trainList, R.layout.haf_livemap_trainchoose_list_item,
                            new String[]{"img", "txt"},
                            new int[]{de.talnolor.common.R.id.livemap_trainchoose_list_icon, de.talnolor.common.R.id.livemap_trainchoose_list_text});

                    // MapSelectionClickListener receives the same list whose order matches the
                    // dialog rows.
                    builder.setAdapter(adapter, new MapSelectionClickListener(LiveMapController.this, flyouts))
                            .setCancelable(true);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else {
                    mapScreen.showFlyout(null, true);
                    clearSelection();
                }
            }
            else if (item.vehicle != null && newSelection != null) {
                mapScreen.setSelectedLocation(null);
                mapScreen.showFlyout(new TrainFlyout(mapHost, newSelection, mapScreen, markerIconFactory, markerPainter),true);
                selectedId = keyFor(item.vehicle);
            }
            else {
                mapScreen.showFlyout(null, true);
                clearSelection();
            }
            // Always woken so that the changed selection shows up in labels and visibility
            // promptly.
            animationThread.wake();
        }

        @Override
        public void onItemSelected(PointItem e) {
            clearSelection();
            selectionActive = false;
            if (autoSelect) {
                mapScreen.setSelectedLocation(null);
                mapScreen.showFlyout(null, true);
            }
        }
    };

    /**
     * Needs m.getInfo() to be non-null; otherwise the call throws a NullPointerException, which is
     * why the click handler checks getInfo first.
     */
    public static String keyFor(Part m) {
        return m.getInfo().getKey();
    }

    /**
     * Show or hide the network layer.
     * @param visible Currently visible or not
     */
    public final void updateLayer(boolean visible) {
        // The layer is only added when the settings enable it and the caller passes visible; any
        // other combination removes it.
        if (trafficLayer != null) {
            if (liveMapSettings.networkLayerEnabled && visible) {
                mapScreen.mapComponent.addLayer(trafficLayer);
            }
            else {
                mapScreen.mapComponent.removeLayer(trafficLayer);
            }
        }
    }

    /**
     * Return whether we should show the live map now or not, based on the context.
     *
     * @return true if we need to show it, false otherwise.
     */
    public final boolean shouldShowLiveMap() {
        // When the configuration enables a journey or connection filter but neither object is set,
        // nothing is shown, even when liveMapEnabled is true.
        if ((filter.isJourneyFilterEnabled() || filter.isConnectionFilterEnabled()) && !(filter.hasJourney() || filter.hasConnection())) {
            return false;
        }
        LiveMap liveMapConfig = mapScreen.mapConfiguration.getLiveMap();
        // The configuration alone shows the live map only when it is enabled, has no live map
        // button and every enabled filter has its object. liveMapEnabled being true shows it in
        // any case. For example, with a button configured, only the user's toggle can show it.
        return
                liveMapConfig != null && liveMapConfig.isEnabled() && !liveMapConfig.getLivemapButton() &&
                        (!filter.isConnectionFilterEnabled() || filter.hasConnection()) && (!filter.isJourneyFilterEnabled() || filter.hasJourney()) &&
                        !liveMapEnabled
                        || this.liveMapEnabled;
    }

    /**
     * Converts a direction index (32 steps per full circle) to degrees.
     *
     * @param i direction index
     * @return the angle in degrees
     */
    public float indexToDegrees(int i) {
        // Each step is 11.25 degrees, counted from 90 in the opposite direction. Index 0 gives 90,
        // index 8 gives 0, index 16 gives -90 and then 270, and index 24 gives 180.
        float result = -1 * ((i * 360.0f / 32.0f) - 90);
        if (result < 0) {
            result = 360 + result;
        }
        // A second pass catches results still negative after one correction. Index 72 gives -720,
        // then -360, then 0. Results above 360 lose 360 once, so index -32 gives 450 and then 90.
        if (result < 0) {
            result = 360 + result;
        }
        else if (result > 360) {
            result = result - 360;
        }
        return result;
    }

    /**
     * Its methods are not synchronized; the loop reference is volatile, and each change of loop
     * flags happens under the loop's own monitor.
     */
    public class FetchThreadHolder {

        public volatile DataFetchLoop fetchLoop;

        /**
         * Stop the update thread.
         */
        public void stop() {
            // Only marks the loop as stopped and does not notify it. The thread leaves after its
            // current wait of up to 10 s, and its !stopped checks keep it from changing markers
            // after the stop.
            if (fetchLoop != null) {
                synchronized (fetchLoop) {
                    fetchLoop.stopped = true;
                }
            }
            fetchLoop = null;
        }

        /**
         * refreshRequested is set before notify, so a wake that arrives while a request is running
         * still makes the next wait the short 1 s one.
         */
        public void wake() {
            if (fetchLoop != null) {
                synchronized (fetchLoop) {
                    fetchLoop.refreshRequested = true;
                    fetchLoop.notify();
                }
            }
            else {
                start();
            }
        }

        /**
         * (Re-) start the update thread.
         */
        public void start() {
            stop();
            fetchLoop = new DataFetchLoop();
            new Thread(fetchLoop).start();
        }
    }

    public class AnimationThreadHolder {

        public volatile MarkerAnimationLoop loop;

        /**
         * Like the fetch holder it does not notify, so a stopped animation thread exits once its
         * current pause ends, up to 3750 ms at zoom 0.
         */
        public synchronized void stop() {
            if (loop != null) {
                synchronized (loop) {
                    loop.stopped = true;
                    loop = null;
                }
            }
        }

        /**
         * Cuts the current pause short so the next interpolation pass starts at once; starts a
         * loop if none is running.
         */
        public synchronized void wake() {
            if (loop != null) {
                synchronized (loop) {
                    loop.notify();
                }
            }
            else {
                start();
            }
        }

        public synchronized void start() {
            stop();
            loop = new MarkerAnimationLoop();
            new Thread(loop).start();
        }
    }

    /**
     * Verwaltung des Verbindungs- und Fahrtfilters
     */
    public class FilterState {

        /**
         * True as soon as a connection or journey is stored, whatever filterOn says.
         */
        public boolean isFiltered() {
            return hasConnection() || journey != null;
        }

        public boolean isConnectionFilterEnabled() {
            LiveMap liveMap = mapScreen.mapConfiguration.getLiveMap();
            return liveMap != null && liveMap.getConnectionFilter();
        }

        public boolean isJourneyFilterEnabled() {
            LiveMap liveMap = mapScreen.mapConfiguration.getLiveMap();
            return liveMap != null && liveMap.getJourneyFilter();
        }

        public Part journey;
        public Connection connection;

        /**
         * One-shot flag for camera framing. applyFilter sets it, and the fetch loop clears it
         * after framing once or when nothing is filtered.
         */
        public volatile boolean filterOn;

        public GeoPoint[] pathPoints;
        /**
         * Filled by the fetch loop on each cycle while filterOn holds, and replaced by
         * applyFilter.
         */
        public volatile List<GeoPoint> trainPoints = new LinkedList<>();

        public boolean hasJourney() {
            return journey != null;
        }

        public boolean hasConnection() {
            return connection != null;
        }

        public LiveMapButton button;
    }

    /**
     * Separater Thread Anfragen an die Karte
     */
    public class DataFetchLoop implements Runnable {

        public volatile boolean stopped;
        public volatile boolean refreshRequested;

        @Override
        public void run() {
            // A cycle only fetches when bounds are known and the screen is resumed and visible.
            // Every cycle, working or not, ends with a wait.
            while (!stopped) {
                if (routePoints != null && routePoints.length >= 2) {
                    if (mapScreen.resumed && mapScreen.getUserVisibleHint()) {
                        if (!filter.isFiltered()) {
                            filter.filterOn = false;
                        }

                        // Taking min and max of the first two points makes the rectangle
                        // independent of corner order. For example, points (52.5, 13.3) and (52.4,
                        // 13.5) give latitudes 52400000..52500000 and longitudes
                        // 13300000..13500000 in E6 units.
                        int NORTH = Math.min(routePoints[0].getLatitudeE6(), routePoints[1].getLatitudeE6());
                        int SOUTH = Math.max(routePoints[0].getLatitudeE6(), routePoints[1].getLatitudeE6());
                        int WEST = Math.min(routePoints[0].getLongitudeE6(), routePoints[1].getLongitudeE6());
                        int EAST = Math.max(routePoints[0].getLongitudeE6(), routePoints[1].getLongitudeE6());

                        // Die aktuelle Zeit:
                        long nowEpochMillis = (new TalnolorDateTime()).getMillis();

                        // REQUEST BAUEN /////////////////////////////////////////////////////
                        RequestOptions request = new RequestOptions();
                        request.bounds = new GeoRect(new GeoPoint(NORTH, WEST), new GeoPoint(SOUTH, EAST));
                        request.maxJourneys = MAXRESULTS;
                        request.configure(null, true);

                        request.timeoutMillis = 30000;
                        request.delayMillis = 5000;

                        // Product bits are only sent when unfiltered. They are the OR of enabled
                        // products, ANDed with the OR of products allowed at the current zoom.
                        if (!filter.isFiltered()) {
                            int prodBits = 0x00000000;
                            if (liveMapSettings.products != null) {
                                for (LiveMapProduct product : liveMapSettings.products) {
                                    if (product.getEnabled()) {
                                        prodBits = prodBits | product.getProdBitsDecimal();
                                    }
                                }
                            }
                            int requestProdBits = prodBits;
                            // Zoom is read once so every product is compared against the same
                            // value during this cycle.
                            float currentZoom = zoom;
                            prodBits = 0x00000000;
                            if (liveMapSettings.products != null) {
                                for (LiveMapProduct product : liveMapSettings.products) {
                                    // Wenn das Produkt einen MinZoomlevel hat, wird es erst angefordert
                                    // wenn der Min-Zoomlevel (oder ein darüberliegender Level) angezeigt
                                    // wird. Hat das Produkt keinen Level, wird es immer gescannt.
                                    if (product.getMinZoomlevel() == null || product.getMinZoomlevel() <= currentZoom) {
                                        prodBits = prodBits | product.getProdBitsDecimal();
                                    }
                                }
                            }
                            // For example, product A (bit 1, no minimum) disabled and product B
                            // (bit 4, minimum 12) enabled at zoom 10 give 4 & 1 = 0. The
                            // check-filter notification is shown, and the request is still sent.
                            prodBits = requestProdBits & prodBits;
                            if (prodBits == 0) {
                                mapScreen.showNotification(de.talnolor.common.R.string.haf_error_livemap_check_filter);
                            }
                            request.setProductBits(AppUtils.toReversedBinary(prodBits));
                        }
                        request.trainPosMode = liveMapSettings.zugPosMode;
                        LiveMap liveMapConfig = mapScreen.mapConfiguration.getLiveMap();
                        // The configuration can force real-time-only results; otherwise they are
                        // requested only when the trinas state is Deactivated.
                        if (liveMapConfig != null && liveMapConfig.getForceOnlyTrainsWithRealtime()) {
                            request.onlyRt = true;
                        }
                        else {
                            request.onlyRt = liveMapSettings.trinasState == LiveMapSettings.TrinasState.Deactivated;
                        }
                        request.part = filter.journey;
                        request.connection = filter.connection;
                        // No configuration gives no station filter, and a set stationLocation
                        // always wins. Otherwise the station filter must be configured, and the
                        // selected location is used when the filter is not a button or the button
                        // was touched.
                        Location filterStation =
                                liveMapConfig == null ? null : stationLocation != null ? stationLocation : !liveMapConfig.getStationFilter() ? null : !liveMapConfig.getStationFilterAsButton() || stationFilterTouched ? mapScreen.getSelectedLocation() : null;
                        request.stationFilter = filterStation == null ? null : "" + filterStation.getStationNumber();
                        LiveMap liveMap = mapScreen.mapConfiguration.getLiveMap();
                        if (liveMap != null) {
                            request.attributeFilter = liveMap.getUicFilter();
                        }

                        // the single loading indicator shows while the vehicles load
                        LoadingMapNotification loading = null;
                        // When offline, the notification appears only if MAP_OFFLINE_INDICATOR is
                        // false (it defaults to true), and the request is still attempted. An
                        // existing hint view is shown and hidden around the request; a newly
                        // requested hint is not hidden here.
                        if (!app.common.AppUtils.isNetworkConnected(context)) {
                            if (!MainConfig.instance2.getBoolean("MAP_OFFLINE_INDICATOR", true)) {
                                mapScreen.showNotification(de.talnolor.common.R.string.haf_error_code_DEVICE_OFFLINE);
                            }
                        }
                        else if ((loading = mapScreen.loadingIndicatorManager.hintView) != null) {
                            loading.showAsync(null);
                        }
                        else {
                            mapScreen.loadingIndicatorManager.showHint(MapHintType.LOADING_INDICATOR, de.talnolor.common.R.string.haf_map_notification_livemap);
                        }
                        Context context = LiveMapController.this.context;
                        HttpRequester networkRequest = new HttpRequester(context);
                        List<Navigable> trains;
                        // With HCI disabled, or on any request failure, trains stays null and the
                        // cycle leaves all markers unchanged.
                        if (MainConfig.instance2.isHciEnabled()) {
                            try {
                                JourneyGeoPosRequestBuilder searchClient = PushUtils.createSearchClient(context);
                                HCIRequest geoRequest;
                                // A ring request is built when the request carries a location;
                                // otherwise a rectangle request uses the bounds set above.
                                if (request.location != null) {
                                    geoRequest = searchClient.journeyGeoPosRing(request);
                                } else {
                                    geoRequest = searchClient.journeyGeoPosRect(request);
                                }
                                trains = searchClient.helper.parse(new HciClient(context).execute(networkRequest, geoRequest, null));
                            }
                            catch (Throwable t) {
                                // Any failure leaves the markers as they are. Only a
                                // TalnolorException also cancels the network request.
                                if (t instanceof TalnolorException) {
                                    networkRequest.cancel();
                                }
                                trains = null;
                            }
                        } else {
                            trains = null;
                        }
                        if (loading != null) {
                            loading.hide();
                        }
                        // Markers auf der Karte aktualisieren:
                        if (!stopped && trains != null) {
                            Map<String, InfoBoxHost> toRemove = new HashMap<>(markers);
                            for (int i = 0; i < trains.size(); i++) {
                                Navigable straightLine = trains.get(i);
                                // The vehicle is given this cycle's timestamp, the same one used
                                // for the filter positions.
                                straightLine.setTime(nowEpochMillis);

                                // Filteroperationen
                                // --> welche Strecke muss gefiltert werden
                                if (filter.filterOn && filter.isFiltered() && (straightLine.isReady() || filter.hasJourney())) {
                                    GeoPoint position = straightLine.getPointAt(nowEpochMillis, null, true);
                                    if (position != null) {
                                        filter.trainPoints.add(position);
                                    }
                                }

                                // Vehicles after this point are not processed, so their keys stay
                                // in toRemove and their markers get removal posts unless the loop
                                // was stopped.
                                if (stopped || !shouldShowLiveMap()) break;

                                // id identifiziert den Zug
                                String id = keyFor(straightLine);

                                toRemove.remove(id);

                                // container enthält die Infobox zur Anzeige der Daten
                                InfoBoxHost container = markers.get(id);

                                // selectedId is read once so the comparison and the later label
                                // use the same value even if the main thread changes it.
                                final String selectedIdClone = selectedId;
                                boolean isSelected = selectedIdClone != null && selectedIdClone.equals(id);

                                // The vehicle of an existing marker is swapped right on this
                                // thread, so the animation loop interpolates the new data from its
                                // next pass. The stacking order is reapplied on the UI thread.
                                if (container != null) {
                                    // Marker bearbeiten!
                                    container.getMapElement().vehicle = straightLine;
                                    final int idx = i;
                                    handler.post(() -> applyZoomOffset(container, idx));

                                    // A marker whose selectedIndex is 0 never has its icon rebuilt
                                    // here. Otherwise the icon is rebuilt only when the hash from
                                    // computeIconHash differs from the stored one.
                                    if (container.getMapElement().selectedIndex != 0) {
                                        LiveMapProduct product = container.getMapElement().product;
                                        int selectedIdx2 = markerIconFactory.computeIconHash(product, straightLine);
                                        if (container.getMapElement().selectedIndex != selectedIdx2) {
                                            // Hash-Wert geändert: Marker Icon neu laden
                                            LiveMapIconFactory.IconResult ir2 = markerIconFactory.createIcon(product, straightLine, false, filter.hasConnection());
                                            // Scaling happens on this background thread, and only
                                            // the finished bitmap is handed to the UI thread. A
                                            // resource id takes precedence over a bitmap.
                                            int size = context.getResources().getDimensionPixelSize(de.talnolor.common.R.dimen.haf_map_marker_livemap_product_icon_size);
                                            Bitmap bitmap;
                                            if (ir2.resId != 0) {
                                                bitmap = BitmapUtils.loadScaledBitmapResource(context, ir2.resId, size);
                                            }
                                            else {
                                                bitmap = ir2.bitmap != null ? BitmapUtils.scaleBitmap(context, ir2.bitmap, size) : null;
                                            }
                                            final boolean finalIsSelected = isSelected;
                                            final Bitmap scaledIcon = bitmap;
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (shouldShowLiveMap()) {
                                                        container.setLabelShown(finalIsSelected, context);
                                                        if (scaledIcon != null) {
                                                            container.setBitmap(scaledIcon);
                                                        }
                                                        // The ring is only redrawn when the
                                                        // LIVEMAP_MARKER_REALTIME_RING app setting is true.
                                                        if (AppConfig.instance.getBoolean("LIVEMAP_MARKER_REALTIME_RING", false)) {
                                                            container.setIcon(ringStyler.getArrowBitmap(straightLine, filter.hasConnection(), context));
                                                        }
                                                    }
                                                }
                                            });
                                            // The new hash is stored at once, before the posted
                                            // runnable runs, so the next cycle does not rebuild
                                            // the same icon again.
                                            container.getMapElement().selectedIndex = selectedIdx2;
                                        }
                                    }
                                }
                                else {
                                    // Noch keinen Marker vorhanden: anlegen!
                                    final LiveMapProduct p = markerIconFactory.findProduct(straightLine);
                                    if (p != null && p.getEnabled()) {
                                        LiveMapIconFactory.IconResult ir = markerIconFactory.createIcon(p, straightLine, false, filter.hasConnection());
                                        final LiveMapMarker styleMarker = new LiveMapMarker(straightLine, ir.resId, ir.bitmap, 0, ringStyler.getArrowBitmap(straightLine, filter.hasConnection(), context), ir.hash, p);
                                        final int idx = i;
                                        final boolean finalIsSelected = isSelected;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The check is repeated on the UI thread because the
                                                // live map may have been hidden, or the map fragment
                                                // detached, since the post.
                                                if (shouldShowLiveMap() && mapView.getMapFragment().isAdded()) {
                                                    InfoBoxHost newContainer = mapView.addMarker(styleMarker);
                                                    styleMarker(LiveMapController.this, newContainer);
                                                    // Receives the same angle the animation loop applies
                                                    // later, indexToDegrees(index) - 45.
                                                    newContainer.setScale(indexToDegrees(straightLine.getIndex()) - 45f);
                                                    boolean visible;
                                                    if (selectionActive) {
                                                        String currentSelection = selectedId;
                                                        visible = currentSelection != null && currentSelection.equals(id);
                                                    } else {
                                                        visible = true;
                                                    }
                                                    newContainer.setVisible(visible);
                                                    // Stacking order: zIndex plus the result position
                                                    // over 256. For example, index 3 with zIndex 2 gives
                                                    // 2.01171875, so later results lie above earlier
                                                    // ones within the same zIndex.
                                                    newContainer.setHeading(idx * ((float) 1/256) + styleMarker.zIndex);
                                                    newContainer.setLabelShown(finalIsSelected, context);
                                                    markers.put(id, newContainer);
                                                }
                                            }
                                        });
                                    }
                                }
                            }

                            // Die Marker, die nicht mehr auf dem Bildschirm sind, ins Nirvana schicken
                            for (Map.Entry<String, InfoBoxHost> staleEntry : toRemove.entrySet()) {
                                if (stopped) break;
                                final String staleKey = staleEntry.getKey();
                                final Navigable staleMarker = staleEntry.getValue().getMapElement().vehicle;

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        final String selectedIdClone = selectedId;
                                        if ((selectedIdClone == null || !selectedIdClone.equals(keyFor(staleMarker))) && mapView.getMapFragment().isAdded()) {
                                            mapView.removeMarker(staleMarker);
                                            markers.remove(staleKey);
                                        }
                                    }
                                });
                            }

                            // Filteroperation
                            if (filter.filterOn && filter.isFiltered()) {
                                GeoPoint[] pathPoints = filter.pathPoints;
                                List<GeoPoint> trainPoints = filter.trainPoints;
                                if (pathPoints != null && pathPoints.length >= 2 && trainPoints != null && trainPoints.size() > 0) {
                                    GeoPoint[] points = new GeoPoint[pathPoints.length + trainPoints.size()];
                                    System.arraycopy(pathPoints, 0, points, 0, pathPoints.length);
                                    int idx = pathPoints.length;
                                    for (GeoPoint trainPoint : trainPoints) {
                                        // Copying stops at the array length fixed from
                                        // trainPoints.size() above.
                                        if (idx < points.length) {
                                            points[idx++] = trainPoint;
                                        }
                                    }
                                    if (points.length > 0) {
                                        MapOptions options = new MapOptions();
                                        options.points = points;
                                        options.setAnimated(true);
                                        mapScreen.applyMapRequest(options);
                                    }
                                    filter.filterOn = false;
                                }
                            }
                            // Runs only after a successful update, so the animation loop
                            // repositions the fresh markers at once.
                            animationThread.wake();
                        }
                    }
                }
                // Pause geht erst jetzt los, also nach Retrieve und vor neuen Retrieve!
                try {
                    // The normal pause is 10 s. It drops to 1 s when a refresh was requested or
                    // the map page is not visible, so visibility is checked again soon.
                    synchronized (this) {
                        boolean isMapPage = mapScreen.getUserVisibleHint();
                        if (!refreshRequested && isMapPage) {
                            wait(10000);
                        }
                        else {
                            wait(1000);
                        }
                    }
                }
                catch (InterruptedException e) {
                }
                // Cleared after the wait, so one wake causes one early cycle.
                refreshRequested = false;
            }

        }

        /**
         * Same stacking formula as for new markers, reapplied after the vehicle data is swapped.
         */
        private void applyZoomOffset(InfoBoxHost container, int idx) {
            // Marker nach ihrer Position in der Ergebnisliste stapeln
            container.setHeading(container.getMapElement().zIndex + idx * ((float) 1/256) );
        }
    }

    /**
     * MarkerAnimationLoop in a separate Thread:
     * linear Interpolation of the current actual position
     */
    public class MarkerAnimationLoop implements Runnable {

        public volatile boolean stopped;

        @Override
        public void run() {
            // Each pass interpolates every marker's position at the current time, and getPointAt
            // writes the direction index into doneRad[0]. Markers that should go are removed; the
            // others get a posted move, rotation, label, visibility and style update.
            while (!stopped) {
                if (routePoints != null && routePoints.length >= 2 && mapScreen.getUserVisibleHint()) {
                    int NORTH = Math.min(routePoints[0].getLatitudeE6(), routePoints[1].getLatitudeE6());
                    int SOUTH = Math.max(routePoints[0].getLatitudeE6(), routePoints[1].getLatitudeE6());
                    int WEST = Math.min(routePoints[0].getLongitudeE6(), routePoints[1].getLongitudeE6());
                    int EAST = Math.max(routePoints[0].getLongitudeE6(), routePoints[1].getLongitudeE6());

                    // Die aktuelle Zeit:
                    long nowEpochMillis = (new TalnolorDateTime()).getMillis();

                    Iterator<Map.Entry<String, InfoBoxHost>> markerIterator = markers.entrySet().iterator();
                    // Wir übergeben den Richtungsindex in einem int-Array, damit wir aus der Java-Methode
                    // einen Rückgabewert bekommen können, der nicht durch das return-Statement
                    // gegeben wird. (Es gibt ja leider keine Call-by-Reference...)
                    int doneRad[] = new int[]{0};
                    // Iterating the concurrent map sees a consistent-enough view while the UI
                    // thread adds and removes entries.
                    while (markerIterator.hasNext() && !stopped) {
                        Map.Entry<String, InfoBoxHost> entry = markerIterator.next();
                        String id = entry.getKey();
                        InfoBoxHost container = entry.getValue();
                        if (container == null) {
                            continue;
                        }
                        Navigable navigable2 = container.getMapElement().vehicle;
                        if (id == null) {
                            continue;
                        }
                        LiveMapProduct product = container.getMapElement().product;
                        // A null position skips the marker for this pass and leaves it on the map.
                        GeoPoint interpolated = navigable2.getPointAt(nowEpochMillis, doneRad, true);
                        if (interpolated == null) {
                            continue;
                        }
                        final GeoPoint remember = interpolated;
                        final int doneRadRemember = doneRad[0];
                        final Navigable finalTrainMarker = navigable2;
                        final String currentSelection = selectedId;
                        // Ist der Marker nach dem Update noch auf der Karte drauf - oder nicht?
                        // Prüfen wir mal...
                        if (!shouldShowLiveMap() ||
                        interpolated.getLongitudeE6() < WEST || interpolated.getLongitudeE6() > EAST ||
                        interpolated.getLatitudeE6() < NORTH || interpolated.getLatitudeE6() > SOUTH ||
                         (product != null && !product.getEnabled() && !(currentSelection != null && currentSelection.equals(finalTrainMarker.getInfo().getKey())))
                        ) { // not on the map anymore --> remove
                            final String finalId = id;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The selection is read again on the UI thread, so a marker
                                    // selected after this post stays on the map.
                                    final String selectedIdClone = selectedId;
                                    if (selectedIdClone == null || !selectedIdClone.equals(keyFor(finalTrainMarker))) {
                                        mapView.removeMarker(finalTrainMarker);
                                        markers.remove(finalId);
                                    }
                                }
                            });
                            continue;
                        }
                        final InfoBoxHost containerClone = container;
                        // Bewegung des Markers und
                        // die neue Zugrichtung drehen und hinterlegen:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                containerClone.setPosition(remember);
                                // For example, a direction index of 4 gives 45 degrees and a
                                // rotation of 0.
                                float heading = indexToDegrees(doneRadRemember) - 45f;
                                containerClone.setScale(heading);
                                final String markerId = keyFor(finalTrainMarker);
                                final String selectedIdClone = selectedId;
                                final boolean isSelected = selectedIdClone != null ? selectedIdClone.equals(markerId) : false;
                                containerClone.setLabelShown(isSelected, context);
                                // While a selection is active, only the selected marker stays
                                // visible; otherwise all markers are shown.
                                final boolean isVisible = selectionActive ? (selectedIdClone != null ? selectedIdClone.equals(markerId) : false) : true;
                                containerClone.setVisible(isVisible);

                                // Restyled on every pass so labels appear or vanish as soon as the
                                // zoom crosses 10.
                                styleMarker(LiveMapController.this, containerClone);

                                // The camera follows the selected train on each pass. Both camera
                                // states are moved, each under its own lock nested inside the
                                // tracker lock.
                                if (isSelected) {
                                    String trackedId = selectedId;
                                    if (trackedId != null) {
                                        LiveMapCameraController tracker = markerPainter;
                                        InfoBoxHost selectedMarker = markers.get(trackedId);
                                        Navigable trackedTrain = null;
                                        if (selectedMarker != null) {
                                            trackedTrain = selectedMarker.getMapElement().vehicle;
                                        }
                                        synchronized (tracker) {
                                            synchronized (tracker.followState) {
                                                tracker.followState.moveCamera(true, new LiveMapCameraController.MoveTarget(trackedTrain));
                                            }
                                            synchronized (tracker.overviewState) {
                                                tracker.overviewState.moveCamera(true, new LiveMapCameraController.MoveTarget(trackedTrain));
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
                // Pause abhängig vom Zoom: bei kleinem Zoom seltener aktualisieren
                try {
                    // From zoom 12 up the pause is 34 ms. Below that it is 1000 ms plus 250 ms per
                    // level under 11: zoom 11 gives 1000, zoom 8 gives 1750, zoom 0 gives 3750.
                    // Fractions are cut, so 11.7 counts as 11.
                    int zoomi = (int) LiveMapController.this.zoom;
                    long f = 34;
                    if (zoomi < 12) {
                        f = (11 - Math.min(11, zoomi)) * 250 + 1000;
                    }

                    synchronized (this) {
                        // stopped is set under this same monitor, so a stop before this block
                        // skips the wait. A stop during the wait takes effect only when it times
                        // out or wake() notifies.
                        if (!stopped) {
                            wait(f);
                        }
                    }
                }
                catch (InterruptedException e) {
                }
            }
        }

    }

    /**
     * The style variant is 0 below zoom 10. From zoom 10, activated line numbers add 1 and an
     * enabled real-time hint adds 2. For example, zoom 12 with both gives 3.
     */
    public static void styleMarker(LiveMapController controller, InfoBoxHost container) {
        int lineLabelVariant = 0;

        if (controller.zoom >= 10) {
            if (controller.liveMapSettings.lineNumberState == LiveMapSettings.ConnectionState.Activated) {
                lineLabelVariant++;
            }
            LiveMap liveMapNew = controller.mapScreen.mapConfiguration.getLiveMap();
            if (controller.mapScreen.mapConfiguration.isLiveMapRealtimeHintEnabled() && liveMapNew != null && liveMapNew.getDrawRealtimeHint()) {
                lineLabelVariant += 2;
            }
        }

        container.setMarkerStyle(lineLabelVariant, controller.context);
    }

}
