/*
 * Dispatches clicks on the mobility-map flyout buttons by view id. The buttons open a departure
 * board for the flyout's location, toggle a reachability overlay, set the location as trip start
 * or destination, toggle the live-map station filter, or start a quick-walk request. The location,
 * host components and map screen are fixed at construction, while the overlay, its listener and
 * options, the map controller and the icon types are public fields set afterwards.
 * setStartOrDestination either reports the choice to the map controller or writes it into the
 * shared ConnectionRequestStore and opens a connection search.
 */
package app.map.flyout;

import android.view.View;

import app.connection.search.Configurable;
import app.core.AppComponents;
import app.core.AppConfig;
import app.data.location.CacheRegistry;
import app.hci.util.HciUtils;
import app.connection.overview.CombinedConnectionDepartureScreen;
import app.core.map.livemap.LiveMapController;
import app.livemap.QuickWalkController;
import app.map.listeners.MapPlannerScreen;
import app.map.tile.ReachabilityOverlay;
import app.push.subscription.TalnolorDateTime;
import app.connection.ConnectionRequest;
import app.connection.ConnectionRequestStore;

import app.home.HomeSelectListener;

import de.talnolor.common.R;
import de.talnolor.data.Location;
import de.talnolor.maps.pojo.LiveMap;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.tracking.Webbug;

import java.lang.ref.WeakReference;

/**
 * Class for handling click listener for current implementations of map flyouts.
 */
public class FlyoutClickListener implements View.OnClickListener {
    /**
     * The location the flyout shows; every button acts on it.
     */
    public final Location location;
    public final AppComponents host;
    public final BasicMapScreen mapScreen;
    public final QuickWalkController quickWalk;
    /**
     * Created on the first enable and reused after that, so disabling cancels the same overlay.
     */
    public ReachabilityOverlay reachability;

    //region variables for reachability overlay
    public ReachabilityListener reachabilityListener;
    /**
     * Passed unchanged to requestReachability and stays null unless set.
     */
    public ReachabilityOverlay.ReachabilityCallback reachabilityOptions;
    //endregion

    public HomeSelectListener mapController;
    /**
     * Icon types handed to mapController with the chosen start and destination.
     */
    public int startIconType;
    public int destinationIconType;

    public FlyoutClickListener(AppComponents host, BasicMapScreen mapScreen, QuickWalkController quickWalk,
                               Location location) {
        this.host = host;
        this.mapScreen = mapScreen;
        this.quickWalk = quickWalk;
        this.location = location;
    }

    /**
     * A listener for the reachability overlay to communicate back that its state changed.
     */
    @FunctionalInterface
    public interface ReachabilityListener {
        void onReachabilityChanged(boolean enabled);
    }

    /**
     * Each argument is first normalized with Location.getLocationOrMast, and if both end up null
     * nothing happens. When mapController is set, each non-null location is reported with its icon
     * type, and a MapPlannerScreen then closes the flyout and shows its trip-search button.
     * Otherwise the stored request is updated and a search starts. For example, start=X and
     * destination=null sets request.start=X with request code 200, while start=null and
     * destination=Y sets request.target=Y with code 100.
     */
    public final void setStartOrDestination(Location start, Location destination) {
        start = Location.getLocationOrMast(start);
        destination = Location.getLocationOrMast(destination);
        // When both are given, the connection-search branch uses only start.
        Location location = start != null ? start : destination;
        if (location == null) {
            return;
        }

        if (mapController != null) {
            if (start != null) {
                mapController.onLocationSelected(start, startIconType);
            }
            if (destination != null) {
                mapController.onLocationSelected(destination, destinationIconType);
            }

            if (mapScreen instanceof MapPlannerScreen) {
                MapPlannerScreen plannerScreen = (MapPlannerScreen) mapScreen;
                plannerScreen.closeFlyout();
                plannerScreen.showTripSearchButton();
            }
        } else {
            ConnectionRequest request = ConnectionRequestStore.getRequest();
            int flags = 200;
            if (start != null) {
                request.start = location;
            } else {
                request.target = location;
                flags = 100;
            }
            // The modified request is saved to the shared store as well as passed to the builder.
            ConnectionRequestStore.setRequest(request);
            Configurable.ConnectionSearchBuilder builder = new Configurable.ConnectionSearchBuilder(host);
            builder.request = request;
            builder.requestCode = flags;
            builder.start(host.getNavigator());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_map_flyout_mobilitymap_stboard) {
            // Locations of type 102 are not registered in CacheRegistry; all others are.
            if (location.getType() != 102) {
                CacheRegistry.register(location);
            }

            TalnolorDateTime dateTime = null;
            // With REQUEST_NOW_SETS_NOW_MODE true (the default here), dateTime stays null. Only
            // when the flag is false does the request get a freshly created TalnolorDateTime.
            if (!AppConfig.instance.getBoolean("REQUEST_NOW_SETS_NOW_MODE", true)) {
                dateTime = new TalnolorDateTime();
            }
            app.stationinput.ConnectionRequest request = new app.stationinput.ConnectionRequest(location, dateTime, true);

            if (AppConfig.instance.isCombinedConnDepartureEnabled()) {
                CombinedConnectionDepartureScreen screen = new CombinedConnectionDepartureScreen(null);
                // The screen is pushed onto the navigator before the request is applied to it.
                host.getNavigator().push(screen, null, "combined_conn_dep", 12);
                screen.applyRequest(request, mapScreen, true, false, false);
            } else {
                HciUtils.showDepartureScreenSimple(host.getEventBus(), host.getNavigator(), mapScreen, request, true);
            }
            Webbug.trackEvent("mapflyout-stationboard-pressed");
        } else if (v.getId() == R.id.button_map_flyout_mobilitymap_reachability) {
            // The button's selected state is the toggle: an unselected button turns reachability
            // on, and a selected one turns it off.
            boolean reachabilityActive = !v.isSelected();
            if (reachabilityActive) {
                Webbug.trackEvent("mapflyout-reachability-enabled");
                v.setSelected(true);
                if (reachability == null) {
                    reachability = new ReachabilityOverlay(host.getEventBus(), mapScreen);
                }
                reachability.requestReachability(location, reachabilityOptions);
            } else {
                Webbug.trackEvent("mapflyout-reachability-disabled");
                v.setSelected(false);
                // There is nothing to cancel if the overlay was never created.
                if (reachability != null) {
                    reachability.cancel();
                }
            }
            // The listener hears the new state in both directions.
            if (reachabilityListener != null) {
                reachabilityListener.onReachabilityChanged(reachabilityActive);
            }
        } else if (v.getId() == R.id.button_map_flyout_mobilitymap_as_destination) {
            setStartOrDestination(null, location);
            Webbug.trackEvent("mapflyout-destination-pressed");
        } else if (v.getId() == R.id.button_map_flyout_mobilitymap_as_start) {
            setStartOrDestination(location, null);
            Webbug.trackEvent("mapflyout-start-pressed");
        } else if (v.getId() == R.id.button_map_flyout_mobilitymap_livemap_filter) {
            boolean livemapEnabled;
            LiveMapController controller = mapScreen.mapModeManager;
            // The new state is the inverse of the controller's stationFilterTouched flag; without
            // a controller the live map is enabled.
            livemapEnabled = !(controller != null && controller.stationFilterTouched);

            mapScreen.setLivemapEnabled(livemapEnabled);
            mapScreen.showNotification(livemapEnabled ? R.string.haf_descr_map_livemap_stationfilter_on : R.string.haf_descr_map_livemap_stationfilter_off);

            LiveMap liveMap = mapScreen.mapConfiguration.getLiveMap();
            // The button shows the selected state only when the live map has a station filter
            // configured as a button.
            if (liveMap != null && liveMap.getStationFilter() && liveMap.getStationFilterAsButton()) {
                v.setSelected(livemapEnabled);
            }
        } else if (v.getId() == R.id.button_map_flyout_mobilitymap_quickwalk) {
            if (quickWalk != null) {
                Webbug.trackEvent("mapflyout-quickwalk-pressed");
                // a pending quick walk request is replaced by the new one
                if (quickWalk.task != null) {
                    quickWalk.cancel();
                }
                // The task holds the map screen through a WeakReference and is stored in
                // quickWalk.task, so a later click can cancel it.
                QuickWalkController.QuickWalkTask walkRequest = quickWalk.task =
                        new QuickWalkController.QuickWalkTask(location, new WeakReference<>(quickWalk.mapScreen));
                quickWalk.mapScreen.loadingIndicatorManager.postBackgroundTask(R.string.haf_map_notification_reachability, walkRequest);
            }
        }
    }
}
