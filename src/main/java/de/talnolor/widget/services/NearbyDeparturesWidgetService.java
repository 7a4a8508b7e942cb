/*
 * Renders the nearby-departures home screen widget on a background job. enqueueRefresh throttles
 * requests, onHandleWork picks the widget ids and refresh mode, and updateWidget draws each widget
 * from the position, station list and filter kept in the WidgetStationStore. Only for
 * ONLINE_REFRESH_ALL are the device position and nearby stations looked up first. Online modes
 * then draw a loading state, load departures while blocking the worker thread and redraw in
 * OFFLINE_REFRESH mode. bindHeader and bindFilterBar fill the parts of the layout shared with the
 * error views, which replace the content area with a message. The static refresh timestamps,
 * guarded by lock, are set when work is enqueued and cleared when it finishes.
 */
package de.talnolor.widget.services;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;

import app.common.BitmapUtils;
import app.common.DistanceComparator;
import app.common.GeoUtils;
import app.common.ProductGroupHelper;
import app.push.subscription.TalnolorDateTime;
import app.stationinput.ConnectionRequest;
import app.talnolor.convert.LocationConverter;
import app.storage.SharedPrefsStorage;
import app.storage.Storage;
import app.util.AppUtils;
import app.data.request.location.LocationSearchRequest;
import app.net.http.HttpRequester;
import app.widget.nearby.PositionLocator;
import app.widget.nearby.StationTableLoader;
import app.widget.nearby.WidgetStationStore;

import app.request.task.HciClient;

import de.talnolor.app.MainConfig;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;
import de.talnolor.hci.model.HCIResult;
import de.talnolor.android.R;
import de.talnolor.widget.utils.RefreshMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class NearbyDeparturesWidgetService extends JobIntentService {

    /**
     * Time in milliseconds at which a normal refresh was last enqueued, or null when that slot is
     * free; the code here reads and writes it only while holding lock.
     */
    public static Long lastRefresh = null;

    /**
     * Same as lastRefresh, but for the sleep-mode slot.
     */
    public static Long lastSleepRefresh = null;

    /**
     * Monitor shared by enqueueRefresh and clearRefreshState, so checking and setting the two
     * timestamps happens as one step across threads.
     */
    public static final Object lock = new Object();

    /**
     * Created anew at the start of each onHandleWork; locateStations, updateWidget and bindHeader
     * read it, so they must run after that assignment.
     */
    public WidgetStationStore store;

    /**
     * Enqueues at most one normal and one sleep mode refresh per minute.
     */
    public static void enqueueRefresh(Context context, Intent widgetIntent) {
        synchronized (lock) {
            // A slot taken more than 60 000 ms ago is freed even if its job never cleared it; for
            // example, a slot taken 61 000 ms ago no longer blocks a new request.
            if (lastRefresh != null && System.currentTimeMillis() - lastRefresh > 60 * 1000) {
                lastRefresh = null;
            }
            if (lastSleepRefresh != null && System.currentTimeMillis() - lastSleepRefresh > 60 * 1000) {
                lastSleepRefresh = null;
            }

            // A sleep-mode intent takes the sleep slot. Any other intent, and a sleep-mode one
            // whose slot is taken, goes through only when the normal slot is free. Requests
            // arriving while the needed slot is taken are dropped, not queued.
            if (lastSleepRefresh == null
                    && RefreshMode.SLEEP_MODE.toString().equals(
                    widgetIntent.getStringExtra("widget.nearbydepartures.refreshmode"))) {

                lastSleepRefresh = System.currentTimeMillis();
                // Both branches use the same job ID, so normal and sleep refreshes share one
                // JobIntentService queue and are handled one after another.
                enqueueWork(context, NearbyDeparturesWidgetService.class, 1234, widgetIntent);

            } else if (lastRefresh == null) {
                lastRefresh = System.currentTimeMillis();

                enqueueWork(context, NearbyDeparturesWidgetService.class, 1234, widgetIntent);
            }
        }
    }

    /**
     * Builds the broadcast behind a station-switch arrow, carrying the widget id, the target
     * station index and the ONLINE_REFRESH_STATIONTABLE mode. The widget id is the request code,
     * the differing actions keep one widget's arrow intents apart, and FLAG_CANCEL_CURRENT
     * replaces an earlier intent with the same action, so the index it carries is the current one.
     */
    public final PendingIntent buildActionIntent(String action, int appWidgetId, int nextIndex) {
        Intent intent = new Intent(this, NearbyDeparturesWidgetReceiver.class);
        intent.setAction(action);
        intent.putExtra("widget.nearbystations.id", appWidgetId);
        intent.putExtra("widget.nearbystations.nextidx", nextIndex);
        intent.putExtra("widget.nearbydepartures.refreshmode", RefreshMode.ONLINE_REFRESH_STATIONTABLE.toString());

        return PendingIntent.getBroadcast(this, appWidgetId, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Draws the widget named in the intent (or all nearby departures widgets) with the intent's
     * refresh mode, then frees the refresh slot.
     */
    @Override
    public void onHandleWork(Intent intent) {
        store = new WidgetStationStore(this);
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        // Without a widget id extra, every placed widget of this provider is redrawn.
        int appWidgetId = intent.getIntExtra("widget.nearbystations.id", AppWidgetManager.INVALID_APPWIDGET_ID);
        int[] ids = appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID ? new int[]{appWidgetId}
                : manager.getAppWidgetIds(new android.content.ComponentName(this, NearbyDeparturesWidgetReceiver.class));
        String mode = intent.getStringExtra("widget.nearbydepartures.refreshmode");
        // A missing mode means a full refresh. A name that matches no RefreshMode makes valueOf
        // throw, and the finally block still frees the refresh slot.
        RefreshMode refreshMode = mode != null ? RefreshMode.valueOf(mode) : RefreshMode.ONLINE_REFRESH_ALL;
        try {
            // Only a full refresh looks up the position and the stations again; the other modes
            // draw from what the store already holds.
            if (refreshMode == RefreshMode.ONLINE_REFRESH_ALL) {
                locateStations();
            }
            // Widgets are drawn one after another on this worker thread, and an online draw blocks
            // until its departures have loaded.
            for (int id : ids) {
                updateWidget(manager, id, refreshMode);
            }
        } finally {
            // Runs even when drawing fails; otherwise the slot would stay taken until the 60 s
            // expiry in enqueueRefresh.
            clearRefreshState(intent);
        }
    }

    /**
     * Finds the device's position and the stations around it (PositionLocator) and stores both,
     * as updateWidget reads them.
     */
    public final void locateStations() {
        PositionLocator locator = new PositionLocator(this, AppUtils.getLocationService(this), store);
        // Without a found position nothing is stored. updateWidget then keeps using the last
        // stored position, or shows the position error if none was ever stored.
        if (locator.locate(false) != PositionLocator.PositionResult.POSITION_FOUND) {
            return;
        }
        GeoPoint position = locator.lastPosition.getPoint();
        LocationSearchRequest request = new LocationSearchRequest();
        request.location = new Location();
        // The request carries the point twice: on the Location as X = longitude and Y = latitude
        // in micro-degrees, and as the GeoPoint itself.
        request.location.setX(position.getLongitudeE6());
        request.location.setY(position.getLatitudeE6());
        request.type = LocationSearchRequest.Type.STATION;
        request.point = position;
        request.mode = LocationSearchRequest.MODE_NEARBY;
        // Results go to the locator's NearbyStationsCallback, an inner class of the locator that
        // was built with this store.
        app.hci.util.HciUtils.searchLocations(this, new HttpRequester(this), locator.new NearbyStationsCallback(), request);
        // The position is written under the store's monitor, which updateWidget also holds while
        // reading it, so a reader does not get a new latitude paired with an old longitude. Values
        // are micro-degree integers kept as decimal strings.
        synchronized (store) {
            store.dataStore.putString("widget.nearbydepartures.position.latitude", String.valueOf(position.getLatitudeE6()));
            store.dataStore.putString("widget.nearbydepartures.position.longitude", String.valueOf(position.getLongitudeE6()));
        }
    }

    /**
     * Frees the slot that matches the intent's mode, so the next enqueueRefresh of that kind is
     * accepted at once rather than after 60 s.
     */
    public final void clearRefreshState(Intent widgetIntent) {
        synchronized (lock) {

            if (RefreshMode.SLEEP_MODE.toString().equals(
                    widgetIntent.getStringExtra("widget.nearbydepartures.refreshmode"))) {
                lastSleepRefresh = null;
            } else {
                lastRefresh = null;
            }
        }
    }

    /**
     * Shorthand for showErrorViews with a string resource and no tap action; scale is passed on as
     * the flag that decides whether filter buttons get click intents.
     */
    public final void showErrorMessage(AppWidgetManager appWidgetManager,
                                       int[] appWidgetIds, int msgId, boolean scale) {
        showErrorViews(appWidgetManager, appWidgetIds, getString(msgId), scale, null);
    }

    /**
     * Replaces the whole widget with the header, the error layout and the filter bar, using a
     * fresh RemoteViews for each widget. Null ids do nothing. showFilter decides whether filter
     * buttons are clickable, and a non-null pendingIntent makes the message tappable.
     */
    public final void showErrorViews(AppWidgetManager appWidgetManager,
                                     int[] appWidgetIds, String errMsg, boolean showFilter, PendingIntent pendingIntent) {
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {

                RemoteViews views = new RemoteViews(getPackageName(),
                        R.layout.haf_widget_nearbydepartures_view);

                bindHeader(views, appWidgetId);

                views.setViewVisibility(R.id.widget_nearbydepartures_loading_indicator, View.GONE);
                // The content area is a ViewStub whose layout must be chosen before it is made
                // visible; updateWidget puts the result layout into the same stub.
                views.setInt(R.id.widget_nearbydepartures_content_stub, "setLayoutResource",
                        R.layout.haf_widget_nearbydepartures_error_view);
                views.setViewVisibility(R.id.widget_nearbydepartures_content_stub, View.VISIBLE);
                views.setTextViewText(R.id.text_error_message, errMsg);
                bindFilterBar(views, appWidgetId, showFilter);

                if (pendingIntent != null) {
                    views.setOnClickPendingIntent(R.id.text_error_message, pendingIntent);
                }

                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }

    /**
     * Draws the product filter bar when WIDGET_NEARBY_DEPARTURES_FILTER_BAR_SHOW is set and hides
     * it otherwise; in both cases the loading indicator ends up hidden. Each button's intent
     * carries the filter value a tap should store, computed here from the current filter.
     */
    public final void bindFilterBar(RemoteViews views, int appWidgetId, boolean showFilter) {
        final boolean FILTER_BAR_SHOW = MainConfig.instance.getBoolean(
                "WIDGET_NEARBY_DEPARTURES_FILTER_BAR_SHOW", false
        );

        if (FILTER_BAR_SHOW) {
            AppUtils.initStorage(getApplicationContext());
            final Storage storage =
                    AppUtils.getProfileByName("widget.nearbydepartures.datastorage");
            MainConfig.instance.preferences.getInt("WIDGET_NEARBY_DEPARTURES_MAX_STATIONS", 15);
            final String filterKey = "widget.nearbydepartures.filter" + appWidgetId;
            final SharedPrefsStorage prefsStorage = (SharedPrefsStorage) storage;
            final int selectedFilter;
            // The stored filter is a decimal string: absent or 0 means no filter, -1 the favorites
            // filter, and positive values a product bit mask.
            if (prefsStorage.contains(filterKey)) {
                selectedFilter = Integer.parseInt(prefsStorage.getString("widget.nearbydepartures.filter" + appWidgetId));
            } else {
                selectedFilter = 0;
            }

            final int widgetMaxWidth = AppUtils.getWidgetWidth(this, appWidgetId);
            // Usable width is the widget width minus the content padding on both sides.
            int filterWidth = widgetMaxWidth - getResources()
                    .getDimensionPixelSize(R.dimen.haf_padding_content) * 2;

            int iconSize = getResources()
                    .getDimensionPixelSize(R.dimen.haf_widget_nearbydepartures_filter_bar_button_size);
            final ProductGroupHelper prodGroup = new ProductGroupHelper(this,
                    R.array.haf_prodgroups_nearby_departures);

            views.setInt(R.id.widget_nearbydepartures_filter_stub, "setLayoutResource",
                    R.layout.haf_widget_nearbydepartures_filter_bar);
            views.setViewVisibility(R.id.widget_nearbydepartures_filter_stub, View.VISIBLE);

            final TypedArray buttons = getResources().obtainTypedArray(
                    R.array.widget_nearbydepartures_filter_bar_button_ids);
            final int buttonSpacing = getResources()
                    .getDimensionPixelSize(R.dimen.haf_widget_nearbydepartures_filter_bar_button_min_gap);
            final boolean FILTER_BAR_SCALABLE = MainConfig.instance.getBoolean(
                    "WIDGET_NEARBY_DEPARTURES_FILTER_BAR_SCALABLE", false);

            final int BUTTON_COUNT;
            if (FILTER_BAR_SCALABLE) { // Scalable - from min to max
                // Counts up to the first button count whose icons and gaps reach the usable width;
                // one less is the largest count that fits. With width 300, icon 48 and gap 8, five
                // buttons take 272 and six take 328, so BUTTON_COUNT is 5.
                int count = 0;
                while (true) {
                    if ((count * iconSize) + ((count - 1) * buttonSpacing) >= filterWidth) {
                        break;
                    }
                    count++;
                }
                BUTTON_COUNT = count - 1;
            } else {
                BUTTON_COUNT = MainConfig.instance.preferences.getInt(
                        "WIDGET_NEARBY_DEPARTURES_FILTER_BAR_FILTER_COUNT", 0
                );
            }

            final boolean SHOW_FAVORITES = MainConfig.instance.getBoolean(
                    "WIDGET_NEARBY_DEPARTURES_FILTER_BAR_FAVORITE", false);

            // When favorites are shown, one slot is kept for the favorite button, so the product
            // groups get one button fewer.
            final int BUTTON_COUNT_NO_FAVORITES = SHOW_FAVORITES ?
                    BUTTON_COUNT - 1 : BUTTON_COUNT;

            // Stops at whichever is smaller: the number of product groups or the free button
            // slots.
            for (int i = 0;
                 i < prodGroup.selectedIndices.length && i < BUTTON_COUNT_NO_FAVORITES;
                 i++) {
                final int buttonId = buttons.getResourceId(i, 0);
                final int imageResId = prodGroup.iconResIdAt(i);
                final int bitfield = prodGroup.bitfieldAt(i);
                // A button shows as checked only for a positive filter sharing its bit, so under
                // the favorites filter (-1) no product group is checked.
                boolean isChecked = (selectedFilter > 0) && (selectedFilter & bitfield) != 0;
                String name = prodGroup.nameAt(i);
                final int newFilter;
                // Combined mode allows several groups at once; with filter 3 and this group's bit
                // 2, a tap stores 3 ^ 2 = 1. Single mode selects just this group, and tapping the
                // group that is already selected stores 0.
                if (MainConfig.instance.getBoolean(
                        "WIDGET_NEARBY_DEPARTURES_FILTER_BAR_COMBINED", false)) {
                    if (selectedFilter == -1) { // favorites filter active: select only this group
                        newFilter = bitfield;
                    } else {
                        newFilter = selectedFilter ^ bitfield; // toggle bitfield
                    }
                } else {
                    if (selectedFilter == bitfield) {
                        newFilter = 0;
                    } else {
                        newFilter = bitfield;
                    }
                }

                views.setInt(buttonId, "setLayoutResource",
                        R.layout.haf_widget_nearbydepartures_filter_bar_button);
                views.setViewVisibility(buttonId, View.VISIBLE);

                if (showFilter) {
                    Intent intent = new Intent(this, NearbyDeparturesWidgetReceiver.class);
                    intent.setAction("widget.nearbydepartures.filter");
                    intent.putExtra("widget.nearbystations.id", appWidgetId);
                    intent.putExtra("widget.nearbydepartures.filter", newFilter);
                    // The intent's own URI is set as its data so that each button's PendingIntent
                    // is distinct. All buttons share the widget id as request code, and without
                    // distinct data FLAG_UPDATE_CURRENT would give every button the last button's
                    // filter extra.
                    intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
                    views.setOnClickPendingIntent(buttonId,
                            PendingIntent.getBroadcast(this, appWidgetId, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                }

                String filterState = isChecked
                        ? getString(R.string.haf_widget_accessibility_filter_state_selected)
                        : getString(R.string.haf_widget_accessibility_filter_state_not_selected);

                views.setContentDescription(buttonId, getString(R.string.haf_widget_accessibility_filter,
                        name, filterState));
                views.setImageViewBitmap(buttonId,
                        BitmapUtils.loadScaledBitmapResource(this, imageResId, iconSize));

                if (isChecked) {
                    views.setInt(buttonId, "setBackgroundResource", R.drawable.haf_product_selection);
                }
            }
            // The typed array is released once the loop has read all the button ids it needs.
            buttons.recycle();

            if (SHOW_FAVORITES) {
                // The favorite button switches between the favorites filter -1 and no filter 0.
                boolean isChecked = selectedFilter == -1;
                final int newFilter = isChecked ? 0 : -1;
                final int buttonId = R.id.widget_nearbydepartures_filter_bar_button_favorite;
                views.setInt(buttonId, "setLayoutResource",
                        R.layout.haf_widget_nearbydepartures_filter_bar_button);
                views.setViewVisibility(buttonId, View.VISIBLE);
                views.setImageViewBitmap(buttonId,
                        BitmapUtils.loadScaledBitmapResource(this,
                                R.drawable.haf_ic_filter_favorite, iconSize));
                if (isChecked) {
                    views.setInt(buttonId, "setBackgroundResource", R.drawable.haf_product_selection);
                }

                String filterState = isChecked
                        ? getString(R.string.haf_widget_accessibility_filter_state_selected)
                        : getString(R.string.haf_widget_accessibility_filter_state_not_selected);
                views.setContentDescription(buttonId,
                        getString(R.string.haf_widget_accessibility_filter,
                                getString(R.string.haf_descr_filter_favorites), filterState));

                if (showFilter) {
                    Intent intent = new Intent(this, NearbyDeparturesWidgetReceiver.class);
                    intent.setAction("widget.nearbydepartures.filter");
                    intent.putExtra("widget.nearbystations.id", appWidgetId);
                    intent.putExtra("widget.nearbydepartures.filter", newFilter);
                    intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
                    views.setOnClickPendingIntent(buttonId,
                            PendingIntent.getBroadcast(this, appWidgetId, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                }
            }
        } else {
            views.setViewVisibility(R.id.widget_nearbydepartures_filter_stub, View.GONE);
        }
        views.setViewVisibility(R.id.widget_nearbydepartures_loading_indicator, View.GONE);
    }

    /**
     * Shows the position error for the given widgets. The message depends on whether fine location
     * permission is missing, or granted but no position is stored. A tap opens this app's system
     * settings page in a new task.
     */
    public final void showLocationPermissionError(AppWidgetManager appWidgetManager,
                                                  int[] appWidgetIds) {

        final Intent requestDialogIntent =
                new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + this.getPackageName()));
        requestDialogIntent.addCategory(Intent.CATEGORY_DEFAULT);
        requestDialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final int messageId = app.common.AppUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                ? R.string.haf_widget_nearbydepartures_no_position
                : R.string.haf_widget_location_permission_required;

        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, requestDialogIntent, PendingIntent.FLAG_IMMUTABLE);

        this.showErrorViews(appWidgetManager, appWidgetIds, getString(messageId), false, pendingIntent);
    }

    /**
     * Draws one widget from the stored position and stations. Online modes first push a loading
     * state, then load departures while blocking this worker thread, then call this method again
     * with OFFLINE_REFRESH, which skips the loading step and so ends the recursion.
     */
    public final void updateWidget(AppWidgetManager appWidgetManager, int appWidgetId,
                                   RefreshMode refreshMode) {
        boolean showStationSwitch = MainConfig.instance.getBoolean(
                "WIDGET_NEARBY_DEPARTURES_SHOW_STATION_SWITCH", true);

        WidgetStationStore store = this.store;
        GeoPoint currentPosition = null;
        synchronized (store) {
            try {
                if (store.dataStore.contains("widget.nearbydepartures.position.latitude")
                        && store.dataStore.contains("widget.nearbydepartures.position.longitude")) {
                    // Stored values are micro-degree integers; GeoPoint takes latitude first.
                    currentPosition = new GeoPoint(
                            Integer.parseInt(store.dataStore.getString("widget.nearbydepartures.position.latitude")),
                            Integer.parseInt(store.dataStore.getString("widget.nearbydepartures.position.longitude")));
                }
            } catch (Exception e) {
                // a malformed stored position counts as no position
            }
        }

        // A missing position, or one that failed to parse, ends in the position or permission
        // error.
        if (currentPosition == null) {
            showLocationPermissionError(appWidgetManager, new int[]{appWidgetId});
            return;
        }

        // Filter -1 selects favorites, 0 means no filter, and positive values are product masks.
        int filter = this.store.getFilter(appWidgetId);

        List<Location> locations = new ArrayList<>();
        // Favorites ignore the nearby list and are ordered by distance from the current position.
        if (filter == -1) {
            locations = AppUtils.getStoredLocations();
            Collections.sort(locations, new DistanceComparator(currentPosition));
        } else {
            List<Location> storedLocations;
            // Nearby stations are kept as a raw server response and parsed on every draw; missing
            // or unparsable data gives an empty list.
            if (!store.dataStore.contains("widget.nearbydepartures.locations")) {
                storedLocations = new ArrayList<>();
            } else {
                try {
                    HCIResult result = new HciClient(store.context)
                            .parseResult(store.dataStore.getBytes("widget.nearbydepartures.locations"));
                    storedLocations = new LocationConverter().parseLocations(result, false);
                } catch (Exception e) {
                    storedLocations = new ArrayList<>();
                }
            }
            // 0 means no filter, positive values are product masks
            for (Location location : storedLocations) {
                // Filter 0 keeps every station, and a positive mask keeps stations that share at
                // least one product bit: mask 6 keeps a station with mask 4 but not one with mask
                // 1. Negative values other than -1 keep nothing.
                if (filter == 0 || (filter > 0 && (location.getProductMask() & filter) != 0)) {
                    locations.add(location);
                }
            }
        }

        // Caps the list at store.maxStations; with 15 allowed and 20 found, 15 are shown.
        int stationCount = (store.maxStations <= locations.size()) ? store.maxStations
                : locations.size();

        locations = locations.subList(0, stationCount);

        RemoteViews views = new RemoteViews(getPackageName(),
                R.layout.haf_widget_nearbydepartures_view);

        bindHeader(views, appWidgetId);
        bindFilterBar(views, appWidgetId, true);

        // The views built above are dropped on this path, because showErrorMessage builds and
        // pushes its own.
        if (locations.isEmpty()) {
            if (filter == -1) {
                showErrorMessage(appWidgetManager, new int[]{appWidgetId},
                        R.string.haf_widget_nearbydepartures_no_favorites, true);
            } else {
                showErrorMessage(appWidgetManager, new int[]{appWidgetId},
                        R.string.haf_widget_nearbydepartures_no_journeys, true);
            }
            return;
        }

        int currentIdx;
        // The selected station index is stored per widget as a string; a missing or non-numeric
        // value starts at the first station.
        if (this.store.dataStore.contains("widget.nearbydepartures.currentpos." + appWidgetId)) {
            try {
                currentIdx = Integer.parseInt(
                        this.store.dataStore.getString("widget.nearbydepartures.currentpos." + appWidgetId));
            } catch (NumberFormatException e) {
                currentIdx = 0;
            }
        } else {
            currentIdx = 0;
        }

        // Clamping keeps the index valid after the list shrank: a stored 7 with 3 stations gives
        // 2, and a negative value gives 0.
        currentIdx = Math.min(currentIdx, locations.size() - 1);
        currentIdx = Math.max(currentIdx, 0);

        // This station's departures are loaded below, and its distance and name are shown in the
        // widget.
        Location currentStation = locations.get(currentIdx);

        views.setInt(R.id.widget_nearbydepartures_content_stub, "setLayoutResource",
                R.layout.haf_widget_nearbydepartures_result_view);
        views.setViewVisibility(R.id.widget_nearbydepartures_content_stub, View.VISIBLE);

        // One template serves both the list rows and the station name area. It is mutable so that
        // list rows can merge their fill-in extras into it.
        Intent openStationIntent = new Intent(this, NearbyDeparturesWidgetReceiver.class);
        openStationIntent.setAction("widget.nearbydepartures.open.stationtable");
        openStationIntent.putExtra("widget.nearbystations.id", appWidgetId);
        openStationIntent.setData(Uri.parse(openStationIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent openStationIntentTemplate = PendingIntent.getBroadcast(this,
                appWidgetId, openStationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        views.setPendingIntentTemplate(R.id.widget_nearbydepartures_result_list,
                openStationIntentTemplate);
        views.setOnClickPendingIntent(R.id.widget_nearbydepartures_station_switch,
                openStationIntentTemplate);

        // With the switch disabled, the arrows and page dots are hidden. Otherwise the first and
        // last stations show the disabled twin of the arrow that would leave the list.
        if (!showStationSwitch) {
            views.setViewVisibility(R.id.widget_nearbydepartures_previous_station, View.GONE);
            views.setViewVisibility(R.id.widget_nearbydepartures_next_station, View.GONE);
            views.setViewVisibility(R.id.widget_nearbydepartures_previous_station_disabled,
                    View.GONE);
            views.setViewVisibility(R.id.widget_nearbydepartures_next_station_disabled, View.GONE);
            views.setViewVisibility(R.id.widget_nearbydepartures_pageindicator, View.GONE);
        } else {
            views.setViewVisibility(R.id.widget_nearbydepartures_previous_station,
                    (currentIdx == 0) ? View.GONE : View.VISIBLE);
            views.setViewVisibility(R.id.widget_nearbydepartures_previous_station_disabled,
                    (currentIdx == 0) ? View.VISIBLE : View.GONE);
            views.setViewVisibility(R.id.widget_nearbydepartures_next_station,
                    (currentIdx == locations.size() - 1) ? View.GONE : View.VISIBLE);
            views.setViewVisibility(R.id.widget_nearbydepartures_next_station_disabled,
                    (currentIdx == locations.size() - 1) ? View.VISIBLE : View.GONE);
            views.setContentDescription(R.id.widget_nearbydepartures_previous_station,
                    getString(R.string.haf_widget_accessibility_closer_station));
            views.setContentDescription(R.id.widget_nearbydepartures_next_station,
                    getString(R.string.haf_widget_accessibility_further_station));
        }

        // Each arrow intent carries the index of the neighbouring station as its next index.
        views.setOnClickPendingIntent(R.id.widget_nearbydepartures_previous_station,
                buildActionIntent("widget.nearbydepartures.scrollprevious", appWidgetId, currentIdx - 1));
        views.setOnClickPendingIntent(R.id.widget_nearbydepartures_previous_station_disabled,
                buildActionIntent("widget.nearbydepartures.nop", appWidgetId, currentIdx - 1));
        views.setOnClickPendingIntent(R.id.widget_nearbydepartures_next_station,
                buildActionIntent("widget.nearbydepartures.scrollnext", appWidgetId, currentIdx + 1));
        views.setOnClickPendingIntent(R.id.widget_nearbydepartures_next_station_disabled,
                buildActionIntent("widget.nearbydepartures.nop", appWidgetId, currentIdx - 1));

        // Page dots are rebuilt on every draw, one per shown station, with the dot of the current
        // station filled.
        views.removeAllViews(R.id.widget_nearbydepartures_pageindicator);
        Bitmap indicator =
                AppUtils.createCircleBitmap(this, R.color.haf_home_module_indicator_pagecolor);
        Bitmap indicatorActive =
                AppUtils.createCircleBitmap(this, R.color.haf_home_module_indicator_fillcolor);

        for (int i = 0; i < locations.size() && showStationSwitch; i++) {
            RemoteViews stub = new RemoteViews(getPackageName(),
                    R.layout.haf_widget_nearbydepartures_indicator);

            if (i == currentIdx) {
                stub.setImageViewBitmap(R.id.widget_nearbydepartures_indicator_image,
                        indicatorActive);
            } else {
                stub.setImageViewBitmap(R.id.widget_nearbydepartures_indicator_image, indicator);
            }
            views.addView(R.id.widget_nearbydepartures_pageindicator, stub);
        }

        views.setTextViewText(R.id.widget_nearbydepartures_current_station, currentStation.getName());

        // Distance is measured from the stored device position, not from a fresh fix.
        String distanceStr = AppUtils.formatDistance(this,
                GeoUtils.distanceMeters(currentStation.getPoint(), currentPosition));
        views.setTextViewText(R.id.widget_nearbydepartures_station_distance, distanceStr);
        views.setContentDescription(R.id.widget_nearbydepartures_station_distance,
                getString(R.string.haf_widget_accessibility_station_distance, distanceStr));

        // List rows come from GroupedDepartureListService. The data URI makes the adapter intent
        // differ per widget, so each widget gets its own remote views factory.
        Intent adapter = new Intent(this, GroupedDepartureListService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_nearbydepartures_result_list, adapter);
        views.setEmptyView(R.id.widget_nearbydepartures_result_list,
                R.layout.haf_widget_nearbydepartures_no_journey_for_filter_view);

        // In sleep mode, a tap on the sleep banner requests a full online refresh of this widget.
        if (refreshMode == RefreshMode.SLEEP_MODE) {
            Intent refreshIntent = new Intent(this, NearbyDeparturesWidgetReceiver.class);
            refreshIntent.setAction("widget.nearbydepartures.refresh.manual");
            refreshIntent.putExtra("widget.nearbystations.id", appWidgetId);
            refreshIntent.putExtra("widget.nearbydepartures.refreshmode", RefreshMode.ONLINE_REFRESH_ALL.toString());

            PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(this,
                    appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.widget_nearbydepartures_sleep_mode,
                    refreshPendingIntent);
            views.setViewVisibility(R.id.widget_nearbydepartures_sleep_mode, View.VISIBLE);

        } else {
            views.setViewVisibility(R.id.widget_nearbydepartures_sleep_mode, View.GONE);
        }

        // Online modes hide the list and show the loading indicator until the offline redraw after
        // loading.
        if (refreshMode != RefreshMode.OFFLINE_REFRESH && refreshMode != RefreshMode.SLEEP_MODE) {
            views.setViewVisibility(R.id.widget_nearbydepartures_result_list, View.GONE);
            views.setViewVisibility(R.id.widget_nearbydepartures_loading_indicator,
                    View.VISIBLE);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);

        final int[] ids = {appWidgetId};
        final AppWidgetManager manager = AppWidgetManager.getInstance(this);
        // Makes the list's remote adapter reload its rows for this widget.
        manager.notifyAppWidgetViewDataChanged(ids, R.id.widget_nearbydepartures_result_list);

        // The circle bitmaps are recycled only after the views holding them have been handed to
        // the manager.
        indicator.recycle();
        indicatorActive.recycle();

        if (refreshMode != RefreshMode.OFFLINE_REFRESH && refreshMode != RefreshMode.SLEEP_MODE) {
            StationTableLoader loader = new StationTableLoader(this, this.store);
            // Departures are requested for the current station at the current time.
            ConnectionRequest params = new ConnectionRequest(currentStation, new TalnolorDateTime(), true);
            int productFilter = loader.storage.getFilter(appWidgetId);
            // Only a real product mask narrows the request, so 0 (no filter) and -1 (favorites)
            // load all products. The base product mask is OR-ed in before the conversion.
            if (productFilter > 0 && productFilter < Integer.MAX_VALUE) {
                params.setProductFilter(AppUtils.toReversedBinary(productFilter | MainConfig.instance.baseProductMask));
            }
            app.data.request.stationtable.StationTableLoader task = app.hci.util.HciUtils.createStationTableLoader(loader.context, params);
            // If no loader can be created, the widget is still redrawn offline, without a new
            // load.
            if (task != null) {
                // wait synchronously for the departures to be loaded
                CountDownLatch latch = new CountDownLatch(1);
                task.setListener(loader.new StationTableCallback(appWidgetId, latch, params));
                task.run();
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // An interrupt stops the wait and cancels the load; the offline redraw below
                    // still runs.
                    task.cancel();
                }
            }
            updateWidget(appWidgetManager, appWidgetId, RefreshMode.OFFLINE_REFRESH);
        }
    }

    /**
     * Binds the header. A tap triggers a full refresh of this widget, and the last refresh time is
     * shown when one is stored for the widget, in milliseconds.
     */
    public final void bindHeader(RemoteViews views, int appWidgetId) {

        if (!MainConfig.instance.getBoolean("HOME_MODULE_CAPTION_SHOW_IMAGE", false)) {
            views.setViewVisibility(R.id.home_module_caption_image, View.GONE);
        }

        Intent refreshIntent = new Intent(this, NearbyDeparturesWidgetReceiver.class);
        refreshIntent.setAction("widget.nearbydepartures.refresh.manual");
        refreshIntent.putExtra("widget.nearbystations.id", appWidgetId);
        refreshIntent.putExtra("widget.nearbydepartures.refreshmode", RefreshMode.ONLINE_REFRESH_ALL.toString());
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(this,
                appWidgetId, refreshIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        views.setOnClickPendingIntent(R.id.widget_nearbydepartures_header, refreshPendingIntent);

        WidgetStationStore store = this.store;
        long lastRefresh;
        if (store.dataStore.contains("widget.nearbydepartures.timestamp." + appWidgetId)) {
            lastRefresh = Long.parseLong(store.dataStore.getString("widget.nearbydepartures.timestamp." + appWidgetId));
        } else {
            // -1 stands for never refreshed and hides the time view.
            lastRefresh = -1;
        }

        if (lastRefresh == -1) {
            views.setViewVisibility(R.id.widget_nearbydepartures_last_refresh, View.GONE);
        } else {
            TalnolorDateTime dateTime = new TalnolorDateTime(new Date(lastRefresh));
            String timeStr = AppUtils.formatTime(this, dateTime);
            views.setTextViewText(R.id.widget_nearbydepartures_last_refresh, timeStr);
            views.setContentDescription(R.id.widget_nearbydepartures_last_refresh,
                    getString(R.string.haf_widget_accessibility_last_refresh, timeStr));
        }
    }
}
