/*
 * Shows one event: a web page loaded from the event's direction string, a button that starts a
 * trip search to the event's location, and a map with the event's single position. With
 * debugEnabled, the map goes to the tablet map host when the view is created. Otherwise a
 * full-screen BasicMapScreen is pushed on button click. Both paths go through updateMapData, which
 * swaps the marker layer held in mapData. The back action returns to the fragment that opened this
 * one, which onEventClick passes as the navigator's current screen.
 */
package app.events;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.common.ViewUtilsKt;
import app.connection.ConnectionRequest;
import app.connection.search.Configurable;
import app.core.AppConfig;
import app.core.Navigator;
import app.map.overlay2.MarkerLayer;
import app.push.subscription.RouteLeg;
import app.push.subscription.RouteSource;
import app.ui.base.BaseFragment;
import app.util.AppUtils;

import de.talnolor.common.R;
import de.talnolor.data.Location;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.events.EventView;

import java.util.ArrayList;
import java.util.List;

public class EventDetailsFragment extends BaseFragment {

    public RouteLeg event;
    public BasicMapScreen mapScreen;
    public MarkerLayer mapData;

    public EventDetailsFragment(BasicMapScreen mapScreen, BaseFragment parent, RouteLeg event) {
        super();
        this.event = event;
        this.mapScreen = mapScreen;
        setTitleFromResource(R.string.haf_title_event_details);
        requestMenuSetup();
        // Back navigation pushes the parent captured here instead of popping, so that parent must
        // still be usable when back is pressed.
        backAction = () -> pushFragment(parent);
    }

    public static void onEventClick(Navigator navigator, BasicMapScreen mapScreen, View view) {
        // Clicks on views that are not EventView are ignored, since only EventView carries the
        // event.
        if (!(view instanceof EventView)) {
            return;
        }
        RouteLeg routeLeg = ((EventView) view).event;
        // The navigator's current screen serves both as the parent for the back action and as the
        // origin argument of navigateTo.
        navigator.navigateTo(new EventDetailsFragment(mapScreen, navigator.getCurrentScreen(), routeLeg), navigator.getCurrentScreen(), 7);
    }

    @Override
    public void setupResumedState() {
        super.setupResumedState();
        Webbug.trackScreen(getActivity(), "events-details");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_event_details, container, false);
        WebView webView = view.findViewById(R.id.container);
        // Without a network connection the page is never loaded, and an error message takes the
        // web view's place.
        if (app.common.AppUtils.isNetworkConnected(requireContext())) {
            AppUtils.setupDarkmode(webView);
            webView.loadUrl(event.getDirection());
            webView.getSettings().setJavaScriptEnabled(true);
        } else {
            ViewUtilsKt.setVisibleSimple(view.findViewById(de.talnolor.android.R.id.event_error_msg), true);
            ViewUtilsKt.setVisibleSimple(webView, false);
        }

        View search = view.findViewById(R.id.button_search);
        if (!AppConfig.instance.isTripSearchHidden()) {
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Webbug.trackEvent("events-plantrip-pressed");
                    EventDetailsFragment thisFragment = EventDetailsFragment.this;
                    // The request runs from the device's current position to the event's location,
                    // using the event's times. The search starts through the fragment's navigator.
                    ConnectionRequest cr = new ConnectionRequest(AppUtils.currentLocation(thisFragment.getContext()), thisFragment.event.getLocation(), thisFragment.event.getTimes());
                    cr.departure = false;
                    Configurable.ConnectionSearchBuilder builder = new Configurable.ConnectionSearchBuilder(thisFragment.talnolorContext);
                    builder.request = cr;
                    builder.startSearch = true;
                    builder.start(thisFragment.getNavigator(), null, false);
                }
            });
        } else {
            ViewUtilsKt.setVisibleSimple(search, false);
        }

        View mapButton = view.findViewById(de.talnolor.android.R.id.detail_map_button);
        // With debugEnabled, the map is shown at once in the host's map area and the button is
        // left as the layout defines it. Otherwise the button is made visible and builds a new map
        // screen on each click.
        if (app.common.AppUtils.debugEnabled) {
            updateMapData();
            getTabletMapHost().showMapScreen(mapScreen);
        } else {
            mapButton.setVisibility(View.VISIBLE);
            mapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Webbug.trackEvent("events-detailmap-pressed");
                    // A fresh map screen is made per click. updateMapData must run after this
                    // assignment so the marker lands on the new screen, not on an older one.
                    mapScreen = new BasicMapScreen("events", talnolorContext, EventDetailsFragment.this, null, null, null, false);
                    mapScreen.setTitleFromResource(R.string.haf_title_event_details_map);
                    updateMapData();
                    getNavigator().navigateTo(mapScreen, EventDetailsFragment.this, 7);
                    Webbug.trackScreen(getActivity(), "events-detailmap");
                }
            });
        }
        return view;
    }

    @Override
    public void onMapScreenAttached(BasicMapScreen mapScreen) {
        // Only in debugEnabled mode, and only on this fragment's own map screen rather than the
        // one passed in, is the event marker removed when the host attaches a map.
        if (app.common.AppUtils.debugEnabled && this.mapScreen != null && mapData != null) {
            this.mapScreen.removeMapData(mapData);
        }
    }

    @Override
    public boolean handleMapScreen(BasicMapScreen mapScreen) {
        // The host's map is claimed only in debugEnabled mode, and then only if a map screen
        // exists to draw on.
        return app.common.AppUtils.debugEnabled && updateMapData();
    }

    /**
     * Returns false when there is no map screen. Otherwise it replaces any previous marker layer
     * with one for the event and returns true, even when event is null and nothing is drawn.
     */
    public final boolean updateMapData() {
        if (mapScreen == null) {
            return false;
        }

        // The screen's own current selection is passed in, which clears the selection before the
        // markers change.
        mapScreen.clearSelectionIfMatches(mapScreen.getSelectedLocation());

        if (mapData != null) {
            mapScreen.removeMapData(mapData);
        }
        // mapData is reset after removal, so a later call never removes the same layer twice.
        mapData = null;

        if (event != null) {
            // Adapts the single event to the RouteSource shape that addEventItems takes: one
            // location and one route, both read from the event field when asked.
            RouteSource dummySource = new RouteSource() {
                @Override
                public List<Location> getLocations() {
                    List<Location> result = new ArrayList<>();
                    result.add(event.getLocation());
                    return result;
                }

                @Override
                public List<RouteLeg> getAllRoutes() {
                    List<RouteLeg> result = new ArrayList<>();
                    result.add(event);
                    return result;
                }

                @Override
                public List<RouteLeg> findRoutes(Location location) {
                    // Lookup by location is not supported, and setFilter below ignores its
                    // argument; the source always holds exactly one event.
                    return null;
                }

                @Override
                public void setFilter(String s) {

                }
            };
            mapData = mapScreen.addEventItems(dummySource);
            // The map zooms to the new layer, so it centers on the event.
            mapScreen.zoomToMapData(mapData);
        }

        return true;
    }
}
