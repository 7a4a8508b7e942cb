/*
 * Turns the query parameters of an incoming URI into app navigation: a connection search, a
 * reconstructed connection, a departure board, a map or the ticket shop. parseQueryParams flattens
 * the URI into a map, and the handle and show methods read that map, build Location and
 * ConnectionRequest objects and push screens through the Navigator taken from the session.
 * handleRecon and handleLocation load data off the main thread behind a cancellable progress
 * dialog. handleRecon shares loadingDialog with ReconCallback, which closes it on error.
 * Subclasses decide whether handling is enabled and which parameter holds the transport bitmask.
 */
package app.widget2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;


import app.common.AppUtils;
import app.core.AppComponents;
import app.core.AppConfig;
import app.core.HomeSettings;
import app.core.Navigator;
import app.core.position.resolve.LocationResolver;
import app.permission.PermissionHost;
import app.push.subscription.Connection;
import app.push.subscription.TalnolorDateTime;
import app.events.request.ConnectionCallback;
import app.events.request.RequestError;
import app.connection.ConnectionRequest;
import app.map.api.MapOptions;
import app.net.http.Cancellable;
import app.net.http.HttpRequester;
import app.net.LocationInfoType;
import app.connection.search.Configurable;
import app.ticketing.TicketingSystem;
import app.ui.base.BaseFragment;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.Location;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.ticketing.TicketEosConnector;

import androidx.appcompat.app.AlertDialog;

import app.hci.util.HciUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public abstract class UriIntentHandler
{
    /**
     * Null until handleRecon creates it on the main thread. It is dismissed after the connection
     * screens are pushed, or by ReconCallback.onError.
     */
    public AlertDialog loadingDialog = null;

    public final Context context;

    public final Activity activity;

    public final Navigator navigator;

    public final AppComponents session;

    public final PermissionHost parameters;

    public final Uri uri;

    public UriIntentHandler(Activity activity, AppComponents session, PermissionHost permissionHost, Uri uri) {
        // Both fields refer to the same activity: context is used for resources, strings and
        // requests, and activity for dialogs and screens that need an Activity.
        this.context = this.activity = activity;
        this.navigator = session.getNavigator();
        this.session = session;
        this.parameters = permissionHost;
        this.uri = uri;
    }

    public abstract boolean isEnabled();

    /**
     * Name of the query parameter that startConnectionSearch reads as the transport-product
     * bitmask.
     */
    public abstract String getBitmaskKey();

    /**
     * Maps each parameter name to its first value. An empty or absent value is stored as null, so
     * the key still counts for containsKey while get returns null. For example "?start&S=Foo"
     * gives start=null and S=Foo, which lets a bare "start" flag trigger autostart.
     */
    public static HashMap<String, String> parseQueryParams(Uri uri) {
        HashMap<String, String> params = new HashMap<>();

        for (String name : uri.getQueryParameterNames()) {
            String v = uri.getQueryParameter(name);
            if (TextUtils.isEmpty(v)) {
                params.put(name, null);
            }
            else {
                params.put(name, v);
            }
        }

        return params;
    }

    /**
     * Only the actions "recon" and "storageRecon" are handled; any other action returns false with
     * no dialog or thread. Otherwise the method returns true at once, and the connection is loaded
     * on a separate thread.
     */
    public boolean handleRecon(String action, HashMap<String, String> params)
    {
        ConnectionRequest request = null;

        if ("recon".equals(action)) {
            // If fromContext gives null, for example because ctx is missing, the null check below
            // returns false.
            request = ConnectionRequest.fromContext(params.get("ctx"));
        } else if ("storageRecon".equals(action)) {
            String storageId = params.get("storageId");
            request = new ConnectionRequest(null, null, null);
            request.storageId = storageId;
        }

        if (request == null) {
            return false;
        }

        // The requester doubles as the cancel handle, so backing out of the dialog aborts the
        // running load.
        Cancellable cancellable = new HttpRequester(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.haf_push_load_connection);
        builder.setOnCancelListener(dialog -> cancellable.cancel());

        // The call waits until the dialog exists, so loadingDialog is assigned before the worker
        // thread starts. Both the success path and ReconCallback.onError dismiss it.
        AppUtils.runOnMainThreadAndWait(() -> {
            loadingDialog = builder.create();
            loadingDialog.show();
        });

        // A final copy is needed because request is reassigned above and the lambda can only
        // capture effectively final variables.
        ConnectionRequest finalRequest = request;

        new Thread(() -> {
            // This runs on the worker thread and blocks. Failures are reported through
            // ReconCallback. On a null result the thread just ends, and closing the dialog is left
            // to that callback or to the user cancelling it.
            Connection connection = HciUtils.reconstructConnectionFromRequest(context, finalRequest, cancellable, new ReconCallback(null));

            if (connection == null) {
                return;
            }

            AppUtils.runOnMainThread(() -> {
                // The search screen is made current and pushed first, so the details screen is
                // pushed on top of it in the same stack.
                Configurable connectionSearch = new Configurable.ConnectionSearchBuilder(session)
                        .build();
                String screenName = connectionSearch.getScreenName();
                navigator.setCurrentStack(screenName, false);
                BaseFragment connectionScreen = (BaseFragment) connectionSearch;
                navigator.canPush(connectionScreen, null, screenName, 12);

                app.connection.overview.ConnectionDetailsFragment connectionView =
                        new app.connection.overview.ConnectionDetailsFragment(session, connectionScreen, connection, null, HciUtils.createConnectionDataSource(context, null), false);

                navigator.push(connectionView, connectionScreen, screenName, 7);

                // The dialog is closed only after both screens are pushed.
                loadingDialog.dismiss();
            });
        }).start();

        return true;
    }

    /**
     * Locations passed in take precedence; query parameters only fill in those that are null.
     * Start, destination and via use the prefixes S, Z and V. The method always returns true,
     * unless one of the numeric parsers throws.
     */
    public boolean startConnectionSearch(HashMap<String, String> params, Location locS, Location locZ, Location[] locVias)
    {
        if (locZ == null) {
            if (params.containsKey("Z")) {
                String name = params.get("Z");
                // The type is 2 when ZADR=1, otherwise 3 when ZPOI=1, otherwise 1. When both flags
                // are set, address wins.
                int type = "1".equals(params.get("ZADR")) ? 2 : "1".equals(params.get("ZPOI")) ? 3 : 1;
                locZ = new Location(name);
                locZ.setStationNumberIfValid(params.get("ZID"));
                locZ.setType(type);
                locZ.setRefine(true);
            } else if ("1".equals(params.get("ZKOORD"))) {
                int x, y;
                // With coordinate search disabled, locZ stays null even when ZKOORD=1.
                if (!AppConfig.instance.isCoordinateSearchDisabled()) {
                    // ZX and ZY must be present and numeric; otherwise Integer.parseInt throws
                    // NumberFormatException out of this method.
                    x = Integer.parseInt(params.get("ZX"));
                    y = Integer.parseInt(params.get("ZY"));
                    String name;
                    if (params.containsKey("ZNAME")) {
                        name = params.get("ZNAME");
                    } else {
                        // With no ZNAME, the formatted coordinates become the display name.
                        // GeoPoint takes y before x.
                        name = app.util.AppUtils.formatCoordinates(context, new GeoPoint(y, x));
                    }
                    int type = 4;
                    locZ = new Location(name);
                    locZ.setX(x);
                    locZ.setY(y);
                    locZ.setType(type);
                }
            }
        }

        if (locS == null) {
            // This mirrors the destination parsing, using the S parameters.
            if (params.containsKey("S")) {
                String name = params.get("S");
                int type = "1".equals(params.get("SADR")) ? 2 : "1".equals(params.get("SPOI")) ? 3 : 1;
                locS = new Location(name);
                locS.setStationNumberIfValid(params.get("SID"));
                locS.setType(type);
                locS.setRefine(true);
            } else if ("1".equals(params.get("SKOORD"))) {
                int x, y;
                if (!AppConfig.instance.isCoordinateSearchDisabled()) {
                    x = Integer.parseInt(params.get("SX"));
                    y = Integer.parseInt(params.get("SY"));
                    String name;
                    if (params.containsKey("SNAME")) {
                        name = params.get("SNAME");
                    } else {
                        name = app.util.AppUtils.formatCoordinates(context, new GeoPoint(y, x));
                    }
                    int type = 4;
                    locS = new Location(name);
                    locS.setX(x);
                    locS.setY(y);
                    locS.setType(type);
                }
            }
            // If no start came from the parameters and coordinate search is allowed, the start
            // falls back to a current-position placeholder.
            if (locS == null && !AppConfig.instance.isCoordinateSearchDisabled()) {
                locS = new Location();
                locS.setName(context.getString(de.talnolor.android.R.string.haf_current_position));
                locS.setType(LocationResolver.TYPE_CURRENT_POSITION);
            }
        }

        //read via stations
        if (locVias == null && AppConfig.instance.getViaCount() > 0) {
            // The array always has the configured via count, so request.vias can take every slot.
            locVias = new Location[AppConfig.instance.getViaCount()];
            // A single V fills only the first slot. Otherwise V1, V2 and so on are read in order.
            if (params.containsKey("V")) {
                String name = params.get("V");
                locVias[0] = new Location(name);
                locVias[0].setRefine(true);
            } else if (params.containsKey("V1")) {
                int i = 1;
                String name;
                // The loop stops at the first missing index or once i passes the via count. With a
                // count of 2 and V1, V2 and V3 present, it reads V1 and V2, then stops because 3
                // <= 2 fails. With V1 and V3 only, just V1 is read.
                do {
                    name = params.get("V" + i);
                    locVias[i - 1] = new Location(name);
                    locVias[i - 1].setRefine(true);
                    i++;
                }
                while (params.containsKey("V" + i) && i <= AppConfig.instance.getViaCount());
            }
        }

        String transportMask = null;
        // A value of -1 means no minimum change time was given, so the option is not set.
        int changetime = -1;

        //read transport mask
        if (params.containsKey(getBitmaskKey())) {
            // Expands the mask into 14 characters, least significant bit first; higher bits are
            // dropped. Example: 5 becomes "10100000000000". An empty or non-numeric mask is
            // ignored and leaves the product selection as it is.
            try {
                int mask = Integer.valueOf(params.get(getBitmaskKey()));
                transportMask = "";
                for (int n = 0; n < 14; n++) {
                    transportMask = transportMask.concat(Integer.toString(mask & 0x0001));
                    mask = mask / 2;
                }
            } catch (NumberFormatException e) {}
        }

        boolean withBike       = false;
        boolean directTrip     = false;
        boolean wheelchair     = false;
        boolean onlyLowCostFares = false;

        if (params.containsKey("journeyOptions")) {
            // Bit 1 means direct trip, 2 bike, 4 wheelchair and 8 low-cost fares; for example 6
            // enables bike and wheelchair. Unlike the mask, a missing or non-numeric value throws
            // NumberFormatException to the caller.
            int options = Integer.valueOf(params.get("journeyOptions"));
            withBike = (options & 2) != 0;
            directTrip = (options & 1) != 0;
            wheelchair = (options & 4) != 0;
            onlyLowCostFares = (options & 8) != 0;
        }

        if (params.containsKey("minChangeTime")) {
            changetime = Integer.valueOf(params.get("minChangeTime"));
        }

        //read time
        TalnolorDateTime date = parseDateTime(params);
        // Departure is the default; only timeSel=arrive switches to arrival.
        boolean departure = true;

        //read time selection option
        if (params.containsKey("timeSel") && "arrive".equals(params.get("timeSel"))) {
            departure = false;
        }

        //read search mode
        int connectionSearchMode = 0;
        if (params.containsKey("mode")) {
            try {
                connectionSearchMode = Integer.parseInt(params.get("mode"));
            } catch (Exception e) {}
        }

        // The search starts automatically only when "start" is present and both endpoints were
        // resolved.
        boolean autostart = params.containsKey("start") && locZ != null && locS != null;

        //read connection group "cluster"
        if (params.containsKey("cluster")) {
            AppConfig config = AppConfig.instance;
            String cluster = params.get("cluster");
            // The cluster is stored as the selected group only when grouping is enabled and the
            // persist flag is set. It is written to the store only if HomeSettings also persists
            // the selection.
            boolean selectedGroup = config.getConnectionGroupMode() != MainConfig.ConnectionGroupMode.UNGROUPED &&
                    config.getBoolean("CONNECTION_GROUPS_PERSIST_SELECTED_GROUP", false);
            if (selectedGroup) {
                HomeSettings homeSettings = HomeSettings.getInstance();
                homeSettings.selectedGroupId = cluster;
                if (homeSettings.persistSelectedGroup) {
                    homeSettings.appStore.putString("selectedGroupId", cluster);
                }
            }

        }

        ConnectionRequest request =
                new ConnectionRequest(locS, locZ, date);
        request.departure = departure;
        // Every configured via slot is cleared before the parsed vias are copied in.
        for (int i = 0; i<AppConfig.instance.getViaCount(); i++) {
            request.vias[i] = null;
        }
        if (locVias != null) {
            // The copy follows the length of locVias, so an array passed in must not be longer
            // than request.vias, or the copy throws.
            for (int i = 0; i < locVias.length; i++) {
                request.vias[i] = locVias[i];
            }
        }
        request.setBitmask(transportMask);

        if (changetime != -1) {
            request.setOption("minChangeTime", changetime);
        }

        request.setWithBike(withBike);
        request.setOption("directConnection", directTrip);
        request.setOption("wheelchair", wheelchair);
        request.setOption("lowCost", onlyLowCostFares);
        if (connectionSearchMode == 1)
            request.searchMode = TalnolorDataTypes.SearchMode.OFFLINE_ONLY;
        request.pushMode = connectionSearchMode == 2;

        Configurable.ConnectionSearchBuilder searchBuilder = new Configurable.ConnectionSearchBuilder(session);
        searchBuilder.request = request;
        searchBuilder.startSearch = autostart;
        searchBuilder.start(navigator, null, true);
        return true;
    }

    /**
     * A locationId takes precedence: the location is loaded in the background and then shown on
     * the map. Without one, the X and Y parameters are tried, and failing that the map opens in
     * its default view.
     */
    public boolean handleLocation(HashMap params) {

        // show specific location by remote id
        String locationId = (String) params.get("locationId");
        if (locationId != null) {
            Cancellable cancellable = new HttpRequester(context);
            // After a cancel, the load may still return normally. The flag makes the background
            // step yield null, so no map is opened for a cancelled request.
            AtomicBoolean abort = new AtomicBoolean(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(de.talnolor.android.R.layout.haf_view_progress_indeterminate);
            builder.setCancelable(true);
            builder.setOnCancelListener((DialogInterface dialog) -> {
                abort.set(true);
                cancellable.cancel();
            });
            AlertDialog dialog = builder.show();
            app.util.AppUtils.doAsync(
                    () -> {
                        Location location = new Location();
                        location.setRemoteId(locationId);
                        HciUtils.loadLocationInfo(context, location, LocationInfoType.DETAIL, cancellable,
                                new AbortListener(this, abort));
                        return abort.get() ? null : location;
                    },
                    location -> {
                        // The dialog is dismissed whether or not a location was produced.
                        if (location != null) {
                            showMapScreen(null, location);
                        }
                        dialog.dismiss();
                        return Unit.INSTANCE;
                    });
            return true;
        }

        // show the map on a specific coordinate
        MapOptions mapOptions = null;
        // parseMapPoint throws NullPointerException when X or Y is missing and
        // NumberFormatException when either is not numeric. Both are caught here, so the map opens
        // without a point.
        try {
            mapOptions = parseMapPoint(params);
        } catch (NullPointerException | NumberFormatException e) {
            // coordinate data missing, starting map normally
        }

        return showMapScreen(mapOptions, null);
    }

    /**
     * Shows the departure board, or the arrival board for boardType=arr. It always returns true.
     * stationId only affects whether the board loads at once; the location itself comes from input
     * and inputID.
     */
    public boolean showDepartures(HashMap<String, String> params)
    {
        Location loc        = parseInputLocation(params);
        TalnolorDateTime date  = parseDateTime(params);

        boolean departure = true;

        //read time selection option
        if (params.containsKey("boardType") && "arr".equals(params.get("boardType"))) {
            departure = false;
        }

        // The board loads immediately only with "start" plus either input or stationId.
        boolean showInitial = params.containsKey("start") && (params.containsKey("input") || params.containsKey("stationId"));

        // The stack name depends on whether the combined connection and departure screen is
        // enabled.
        String stationTableName = AppConfig.instance.isCombinedConnDepartureEnabled() ? "combined_conn_dep" : "departure";

        navigator.setCurrentStack(stationTableName, false);
        HciUtils.showDepartureScreenSimple(activity, navigator, session.getPermissionHost(),new app.stationinput.ConnectionRequest(loc, date, departure), showInitial);

        return true;
    }

    /**
     * If the navigator has no current screen, it returns to the main stack before the toast, so a
     * failed load does not leave the user on an empty screen.
     */
    public void showLoadError() {
        if (navigator.getCurrentScreen() == null) {
            navigator.popTo(navigator.getMainStack());
        }
        Toast.makeText(context, de.talnolor.common.R.string.haf_push_load_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns null when there is no input parameter. Otherwise it returns a station-type location
     * (type 1) that is marked for refinement, with inputID applied through
     * setStationNumberIfValid.
     */
    public Location parseInputLocation(Map<String, String> params)
    {
        Location loc = null;
        if (params.containsKey("input")) {
            String name = params.get("input");

            loc = new Location(name);
            loc.setStationNumberIfValid(params.get("inputID"));
            loc.setType(1);
            loc.setRefine(true);
        }

        return loc;
    }

    /**
     * Returns true only when the ticketing system is EOS and a connector could be created;
     * otherwise it returns false, so the caller can handle the action another way. The action
     * ticketList opens the ticket list, and any other action opens the tickets screen chosen by
     * the TICKETS_SHOW_SCREEN preference, which defaults to 1.
     */
    public boolean openTicketShop(String action) {
        if (app.util.AppUtils.isTicketingSystem(TicketingSystem.EOS)) {
            TicketEosConnector connector = app.util.AppUtils.createTicketingConnector(TicketEosConnector.class);
            if (connector != null) {
                navigator.setCurrentStack("ticket_shop", false);
                if ("ticketList".equals(action)) {
                    connector.showTicketListScreen(activity, false);
                } else {
                    int defaultScreen = AppConfig.instance.preferences.getInt("TICKETS_SHOW_SCREEN", 1);
                    connector.showTicketsScreen(activity, defaultScreen);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null when neither date nor time is present. Date segments are separated by dots in
     * day, month, year order; month segment 3 becomes Calendar.MONTH 2 because Calendar months are
     * zero-based, and a two-digit year like 7 becomes 2007. Time is hour and minute separated by a
     * colon, so "8:05" gives hour 8 and minute 5. Fields that are not given keep whatever the new
     * TalnolorDateTime holds.
     */
    public TalnolorDateTime parseDateTime(HashMap<String, String> params) {
        TalnolorDateTime date = null;

        if (params.containsKey("date") || params.containsKey("time")) {
            date = new TalnolorDateTime();
        }

        if (params.containsKey("date")) {
            String dateStr = params.get("date");
            // A date with fewer than three segments throws ArrayIndexOutOfBoundsException, and a
            // non-numeric segment throws NumberFormatException.
            String[] segs = dateStr.split("\\.");

            date.setField(Calendar.DAY_OF_MONTH, Integer.parseInt(segs[0]));
            date.setField(Calendar.MONTH, Integer.parseInt(segs[1]) - 1);
            int year = Integer.parseInt(segs[2]);
            if (year < 100) {
                // prefix 20 for years between 0 and 99
                year += 2000;
            }
            date.setField(Calendar.YEAR, year);
        }

        if (params.containsKey("time")) {
            String timeStr = params.get("time");
            String[] segs = timeStr.split("\\:");

            date.setField(Calendar.HOUR_OF_DAY, Integer.parseInt(segs[0]));
            date.setField(Calendar.MINUTE, Integer.parseInt(segs[1]));
        }

        return date;
    }

    /**
     * X and Y are required; a missing value throws NullPointerException from requireNonNull. NAME
     * falls back to the current-position label. The result holds exactly one point.
     */
    public final MapOptions parseMapPoint(HashMap<String, String> params) {
        String name = params.get("NAME");
        if (name == null) {
            name = context.getString(de.talnolor.android.R.string.haf_current_position);
        }
        Location loc = new Location(name, Integer.parseInt(Objects.requireNonNull(params.get("X"))), Integer.parseInt(Objects.requireNonNull(params.get("Y"))));
        MapOptions mapOptions = new MapOptions();
        mapOptions.points = new GeoPoint[]{loc.getPoint()};
        return mapOptions;
    }

    /**
     * When MAP_PLANNER is on, the map is shown through the connection search builder. Otherwise a
     * "mobilitymap" stack must exist, or a toast is shown and the method returns false. On both
     * paths, mapOptions takes precedence over location.
     */
    public final boolean showMapScreen(MapOptions mapOptions, Location location) {
        // map planner screen
        if (AppConfig.instance.getBoolean("MAP_PLANNER", false)) {
            Configurable.ConnectionSearchBuilder connectionSearchBuilder = new Configurable.ConnectionSearchBuilder(session);
            if (mapOptions != null) {
                connectionSearchBuilder.mapOptions = mapOptions;
            }
            else if (location != null) {
                connectionSearchBuilder.location = location;
                connectionSearchBuilder.defaultLocation = true;
            }
            connectionSearchBuilder.start(navigator);
            return true;
        }
        // map screen from the navigation stack
        String[] names = context.getResources().getStringArray(de.talnolor.android.R.array.haf_nav_stacknames);
        boolean hasMap = false;
        // The loop stops at the first match.
        for (int i = 0; i < names.length && !hasMap; i++) {
            hasMap = "mobilitymap".equals(names[i]);
        }

        if (!hasMap) {
            // The toast is shown on the main thread, and this call waits for it, so the method can
            // also be reached from a background thread.
            AppUtils.runOnMainThreadAndWait(() ->
                    Toast.makeText(context, de.talnolor.common.R.string.haf_interapp_map_no_map, Toast.LENGTH_LONG).show());
            return false;
        }

        BasicMapScreen map = new BasicMapScreen("mobilitymap", session, null);
        if (mapOptions != null) {
            map.applyMapRequest(mapOptions);
        }
        else if (location != null) {
            map.selectLocationWithZoom(location, true, true);
        }
        else {
            // With neither options nor a location, the map zooms to its initial area.
            map.zoomToInitialBoxAnimated();
        }

        navigator.setCurrentStack("mobilitymap", false);
        navigator.push(map, null, "mobilitymap", 12);

        return true;
    }

    /**
     * Reports reconstruction results for handleRecon. Only errors are acted on: the loading dialog
     * is closed and the load error is then shown on the main thread. The listener argument is not
     * kept.
     */
    public class ReconCallback implements ConnectionCallback {
        public ReconCallback(AbortListener listener) {
        }

        @Override
        public void onError(RequestError requestError) {
            loadingDialog.dismiss();
            AppUtils.runOnMainThread(() -> showLoadError());
        }

        @Override
        public void onData(byte[] data) {
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onCancelled() {
        }
    }
}
