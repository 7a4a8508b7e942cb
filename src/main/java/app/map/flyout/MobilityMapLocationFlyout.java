/*
 * Builds the map flyout for one location: a header that tracks the user's position, a footer of
 * action buttons, and an expanded body. The constructor wires the footer buttons to a shared
 * FlyoutClickListener and picks one body through populateContent: an event list, a container of
 * data grids and an external content button, a web view, or a station table fragment. It then
 * starts a detail load and, when that returns true, rebuilds the header and body. The expand,
 * collapse and close callbacks load or blank the web page, start the station table search once,
 * and cancel the reachability and quick walk work. The loading field is shared by the reachability
 * listener, onReachabilityLoaded and onLifecycleChanged.
 */
package app.map.flyout;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import app.core.AppComponents;
import app.core.AppConfig;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.GridTable;
import app.push.subscription.ContentBundle;
import app.push.subscription.RouteLeg;
import app.push.subscription.RouteSource;
import app.stationinput.ConnectionRequest;
import app.util.AppUtils;
import app.livemap.marker.LiveMapCameraController;
import app.livemap.QuickWalkController;
import app.home.HomeSelectListener;
import app.net.http.HttpRequester;
import app.net.LocationInfoType;
import app.net.http.UrlBuilder;
import c.a.position.LocationProvider;
import c.a.position.LocationSample;
import app.core.position.request.RequestFactory;
import app.fenlaza.StationTableData;
import app.fenlaza.listeners.StationBoardSettings;
import app.fenlaza.listeners.StationBoardViewModel;
import app.fenlaza.listeners.StationTableFragment;
import app.events.EventListAdapter;
import app.connection.summary.StationInfoBase;
import app.common.GeoUtils;
import app.common.RefreshingLoader;
import app.common.ViewUtilsKt;
import app.hci.util.HciUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.data.TalnolorDataTypes.FlyoutType;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.TalnolorDataTypes.SearchMode;
import de.talnolor.data.Location;
import de.talnolor.maps.pojo.LiveMap;
import de.talnolor.maps.pojo.Reachability;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.maps.view.ReachabilityLegendView;
import de.talnolor.proguard.Keep;
import de.talnolor.ui.view.CustomListView;
import de.talnolor.ui.view.DynamicDataGridLayout;
import de.talnolor.ui.view.LocationView;

import java.util.List;

public class MobilityMapLocationFlyout extends MapFlyoutProvider {

    /**
     * Exposed to page scripts as "WebViewInterface", so the page can resize the web view to the
     * height of its content.
     */
    public class WebViewBridge {

        /**
         * The height comes in dp and is converted to pixels. The change is posted to the main
         * thread because JavaScript interface methods are called on a WebView background thread,
         * not the UI thread.
         */
        @Keep
        @android.webkit.JavascriptInterface
        public void changeWebviewHeight(final int height) {
            app.common.AppUtils.runOnMainThread(() -> {
                FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, app.common.AppUtils.dpToPx(context, height));
                webView.setLayoutParams(webViewParams);
            });
        }

    }

    /**
     * Shows the centred progress bar while a page loads and hides it when the load completes.
     */
    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The container stays transparent until the first progress callback, then turns white
            // for every page.
            contentContainer.setBackgroundColor(Color.WHITE);

            super.onProgressChanged(view, newProgress);

            // Only a progress of exactly 100 hides the bar. INVISIBLE keeps the bar's layout slot,
            // and every lower value shows the bar again.
            if (newProgress == 100) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

    }

    public QuickWalkController mapHelper;
    public final BasicMapScreen mapScreen;
    public final Location location;

    public StationInfoBase viewModel;
    public FlyoutClickListener flyoutPresenter;
    public LocationView locationHeader;
    public View footerView;
    public View headerView;
    /**
     * Null when no RouteSource was given. When it is non-null, even an empty list, populateContent
     * builds the event list.
     */
    public List<RouteLeg> events;
    public CustomListView listView;
    public LinearLayout listContainer;
    public WebView webView;
    public StationTableFragment fragment;
    public ViewGroup contentContainer;
    public ProgressBar progressBar;
    /**
     * Ensures the station table search starts only on the first expand.
     */
    public boolean searchStarted;
    public StationBoardViewModel searchController;
    public ReachabilityLegendView legendView;
    /**
     * Set only by populateContent. A non-empty value is what onExpanded loads.
     */
    public String url;
    /**
     * True while reachability is loading. onLifecycleChanged uses it to request the data again.
     */
    public boolean loading;

    public final AppComponents components;

    public MobilityMapLocationFlyout(AppComponents components, Location location, BasicMapScreen mapScreen, RouteSource source) {
        super(components.getContext());
        this.components = components;
        this.location = location;
        this.mapScreen = mapScreen;
        this.mapHelper = new QuickWalkController(mapScreen);

        flyoutPresenter = new FlyoutClickListener(components, mapScreen, mapHelper, location);
        if (source != null) {
            events = source.findRoutes(location);
        }

        footerView = View.inflate(context, de.talnolor.android.R.layout.haf_flyout_mobilitymap_location_footer, null);

        View reachabilityButton = footerView.findViewById(R.id.button_map_flyout_mobilitymap_reachability);
        // While a reachability request runs, this listener mirrors the loading flag into the field
        // and the legend.
        flyoutPresenter.reachabilityListener = loading -> {
            this.loading = loading;
            legendView.setLoading(loading);
            updateLoadingState(loading);
        };
        flyoutPresenter.reachabilityOptions = this::onReachabilityLoaded;


        // When the station filter is on but is not offered as a visible button, live map is
        // switched on right away. onClosed switches it off again.
        LiveMap liveMap = mapScreen.mapConfiguration.getLiveMap();
        boolean liveMapStationFilterEnabled = liveMap != null && liveMap.getStationFilter();
        boolean stationFilterButtonVisible = liveMapStationFilterEnabled && liveMap.getStationFilterAsButton() && mapScreen.mapModeManager.liveMapEnabled;
        if (liveMapStationFilterEnabled && !stationFilterButtonVisible) {
            mapScreen.setLivemapEnabled(true);
        }

        // Despite its name, this accumulates whether any footer button is visible.
        // setButtonVisible is called first in each line, so every button is updated before the OR
        // is taken.
        boolean stationBoardVisible = setButtonVisible(R.id.button_map_flyout_mobilitymap_stboard, !AppConfig.instance.isStationBoardDisabled() && this.location.getType() == 1);
        ViewUtilsKt.setVisibleSimple(reachabilityButton, this.location.isMapSelectable() && mapScreen.mapConfiguration.getReachability() != null);
        stationBoardVisible = setButtonVisible(R.id.button_map_flyout_mobilitymap_reachability, this.location.isMapSelectable() && mapScreen.mapConfiguration.getReachability() != null) || stationBoardVisible;
        stationBoardVisible = setButtonVisible(R.id.button_map_flyout_mobilitymap_as_destination, !AppConfig.instance.isRoutingDisabled() && this.location.isMapSelectable()) || stationBoardVisible;
        stationBoardVisible = setButtonVisible(R.id.button_map_flyout_mobilitymap_as_start, !AppConfig.instance.isRoutingDisabled() && this.location.isMapSelectable()) || stationBoardVisible;
        stationBoardVisible = setButtonVisible(R.id.button_map_flyout_mobilitymap_livemap_filter, stationFilterButtonVisible) || stationBoardVisible;

        // The footer is hidden when no button shows. updateQuickWalkButton can make it visible
        // again later.
        if (!stationBoardVisible) {
            footerView.setVisibility(View.GONE);
        }

        // The quick walk button is decided asynchronously from the current position, once it
        // arrives.
        if (mapScreen.mapConfiguration.isQuickWalkButtonEnabled() && this.location.isMapSelectable()) {
            AppUtils.getLocationService(context).requestPosition(this::updateQuickWalkButton).run();
        }

        // Passing true lets this first build create the station table fragment. Reloads pass
        // false.
        populateContent(true);

        headerView = View.inflate(context,
                de.talnolor.android.R.layout.haf_flyout_mobilitymap_location_header, null);
        locationHeader = headerView.findViewById(R.id.view_map_flyout_mobilitymap_header);
        viewModel = new StationInfoBase(context, location);
        locationHeader.setViewModel(viewModel);
        legendView = headerView.findViewById(R.id.view_map_flyout_mobilitymap_reachability_legend);
        Reachability reachability = mapScreen.mapConfiguration.getReachability();
        if (reachability != null && reachability.getMaxDuration() != null) {
            legendView.setMaxDuration(reachability.getMaxDuration());
        }

        // RefreshingLoader.lastRefreshTime is static and shared with SimpleLocationFlyout, so
        // both flyouts throttle the request renewal together.
        LocationProvider locationProvider = AppUtils.getLocationService(context);
        long currentTimeMillis = System.currentTimeMillis();
        // renew the position request at most every 90 seconds
        if (RefreshingLoader.lastRefreshTime + 90000L < currentTimeMillis) {
            locationProvider.setRequest(RequestFactory.create());
            RefreshingLoader.lastRefreshTime = currentTimeMillis;
        }
        locationProvider.requestPosition(this::onPositionUpdate).run();

        // When the live map camera is following in 3D mode, it is retargeted to this location, or
        // to null if there is no location.
        LiveMapCameraController markerPainter = mapScreen.mapModeManager.markerPainter;
        if (markerPainter != null && markerPainter.followTrain3D && markerPainter.isFollowing()) {
            markerPainter.applyTarget(location != null ? new LiveMapCameraController.MoveTarget(location) : null);
        }

        // The detail lookup runs through doAsync. A true result means new details were loaded, so
        // the header and body are rebuilt.
        AppUtils.doAsync(() -> requestDetails(location), aBoolean -> {
            if (aBoolean) {
                reloadLocationData();
            }
            return null;
        });
    }

    /**
     * Shows the reachability legend while loading and hides it otherwise, then calls detachFlyout.
     */
    public final void updateLoadingState(boolean loading) {
        ViewUtilsKt.setVisibleSimple(legendView, loading);
        detachFlyout();
    }

    /**
     * The header reload is posted to the main thread. populateContent(false) then rebuilds the
     * body, but it never creates a station table fragment.
     */
    public final void reloadLocationData() {
        app.common.AppUtils.runOnMainThread(locationHeader::reload);
        populateContent(false);
        refresh();
    }

    /**
     * Returns the body in the same order of preference as populateContent builds it. The result is
     * null when no body was built.
     */
    @Override
    public View getExpandedView() {
        if (listView != null) {
            return listView;
        } else if (listContainer != null) {
            return listContainer;
        } else {
            return contentContainer;
        }
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public TalnolorDataTypes.FlyoutType getFlyoutType() {
        return TalnolorDataTypes.FlyoutType.LOCATION;
    }

    @Override
    public View getBottomView() {
        return footerView;
    }

    @Override
    public View getHeaderView() {
        return headerView;
    }

    /**
     * Returns "event" only when at least one route leg was found. Otherwise it returns the
     * location's own type name.
     */
    @Override
    public String getTypeName() {
        if (events != null && events.size() > 0) {
            return "event";
        } else {
            return location.getTypeAsNameString();
        }
    }

    /**
     * Mirrors the branches of populateContent. For type 1, the mere presence of the
     * STBOARD_WEBVIEW key counts as content, whatever its value.
     */
    @Override
    public boolean hasContent() {
        return listView != null
            || (location.getDataGrids() != null && !location.getDataGrids().isEmpty())
            || location.getExternalContent() != null
            || !TextUtils.isEmpty(location.getWebsiteURL())
            || (location.getType() == 1 && AppConfig.instance.preferences.values.containsKey("STBOARD_WEBVIEW"))
            || fragment != null;
    }

    /**
     * Loads about:blank to stop the page while collapsed. onExpanded loads the real URL again.
     */
    @Override
    public void onCollapsed() {
        super.onCollapsed();
        if (webView != null) {
            webView.loadUrl("about:blank");
        }
        locationHeader.setViewModel(viewModel);
    }

    /**
     * The page is reloaded and the bridge is added on every expand. The station table search runs
     * only on the first expand, with online results preferred.
     */
    @Override
    public void onExpanded() {
        super.onExpanded();
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            webView.addJavascriptInterface(new WebViewBridge(), "WebViewInterface");
        } else if (fragment != null && !searchStarted) {
            searchStarted = true;
            searchController.requestHandler.search(TalnolorDataTypes.SearchMode.ONLINE_PREFERRED, false);
        }
        locationHeader.setViewModel(viewModel);
    }

    /**
     * Restarts a reachability request that was still loading when the lifecycle owner changed.
     */
    @Override
    public void onLifecycleChanged(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        if (loading) {
            flyoutPresenter.reachability.requestReachability(location, this::onReachabilityLoaded);
        }
    }

    /**
     * Mirrors the constructor's live map switch: live map is turned off when the filter is on and
     * either is not a button or was touched on the map screen. Any pending reachability and quick
     * walk work is then cancelled.
     */
    @Override
    public void onClosed(boolean finalize) {
        super.onClosed(finalize);
        LiveMap liveMap = mapScreen.mapConfiguration.getLiveMap();
        boolean stationFilterSelected = liveMap != null && liveMap.getStationFilter() && (!liveMap.getStationFilterAsButton() || (mapScreen.mapModeManager != null && mapScreen.mapModeManager.stationFilterTouched));
        if (stationFilterSelected) {
            mapScreen.setLivemapEnabled(false);
        }
        if (flyoutPresenter.reachability != null) {
            flyoutPresenter.reachability.cancel();
        }
        if (mapHelper != null) {
            mapHelper.cancel();
        }
    }

    /**
     * The icon types are stored as the flyout offsets and passed on to the click listener, which
     * needs them for the start and destination actions.
     */
    @Override
    public void setOffset(HomeSelectListener mapController, int startIconType, int destinationIconType) {
        this.offsetX = startIconType;
        this.offsetY = destinationIconType;
        flyoutPresenter.mapController = mapController;
        flyoutPresenter.startIconType = startIconType;
        flyoutPresenter.destinationIconType = destinationIconType;
    }

    /**
     * Looks up details for a fresh Location parsed from loc's string form. The Boolean result
     * decides whether the constructor's callback reloads.
     */
    public Boolean requestDetails(Location loc) {
        return HciUtils.loadLocationInfo(components.getContext(), Location.createLocation(loc.getLocationAsString()), LocationInfoType.DETAIL, new HttpRequester(components.getContext()), null);
    }

    /**
     * The button shows only for a position fix in metres that is within the accuracy limit
     * (default 50) and within the distance limit of this location (default 1000 m), and only when
     * the location did not come from the current position. For example, 30 m accuracy at 800 m
     * distance shows it. A fix in another unit never does.
     */
    public void updateQuickWalkButton(LocationSample currentPosition) {
        boolean showQuickWalk = false;
        if (currentPosition != null && !location.getWasCurrentPosition()) {
            boolean isNearEnough = currentPosition.getAccuracyUnit() == LocationSample.AccuracyUnit.METERS
                    && currentPosition.getAccuracy() <= MainConfig.instance2.preferences.getInt("QUICK_WALK_BUTTON_FLYOUT_MAX_ACCURACY", 50);
            if (isNearEnough && GeoUtils.distanceMeters(currentPosition.getPoint(), location.getPoint()) <= MainConfig.instance2.preferences.getInt("QUICK_WALK_BUTTON_FLYOUT_MAX_DISTANCE", 1000)) {
                showQuickWalk = true;
            }
        }
        // The footer may have been hidden in the constructor, so it is shown again once the quick
        // walk button is visible.
        if (setButtonVisible(R.id.button_map_flyout_mobilitymap_quickwalk, showQuickWalk) && footerView.getVisibility() != View.VISIBLE) {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null position clears the header's reference point.
     */
    public void onPositionUpdate(LocationSample position) {
        viewModel.geoPoint = position != null ? position.getPoint() : null;
        if (locationHeader != null) {
            locationHeader.updatePosition();
        }
    }

    /**
     * The parameter is a result state, not the loading field. True only stops the legend spinner.
     * False ends loading, hides the legend, calls detachFlyout and deselects the reachability
     * button.
     */
    public final void onReachabilityLoaded(boolean loading) {
        View reachabilityButton = footerView.findViewById(R.id.button_map_flyout_mobilitymap_reachability);
        if (loading) {
            legendView.setLoading(false);
        } else {
            this.loading = false;
            ViewUtilsKt.setVisibleSimple(legendView, false);
            detachFlyout();
            reachabilityButton.setSelected(false);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void populateContent(boolean isInFront) {
        // The branches are exclusive, in this order: events, then data grids or external content,
        // then a web page or station table, unless the mobility map config hides the station
        // table.
        if (events != null) {
            listView = new CustomListView(context);
            EventListAdapter adapter = new EventListAdapter(context);
            adapter.events = events;
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ItemClickListener(this));
        } else if ((location.getDataGrids() != null && !location.getDataGrids().isEmpty()) || location.getExternalContent() != null) {
            listContainer = new LinearLayout(context);
            listContainer.setOrientation(LinearLayout.VERTICAL);

            if (location.getDataGrids() != null && !location.getDataGrids().isEmpty()) {
                // Each table in every grid group becomes its own grid view, stacked vertically in
                // the order the map returns them.
                for (List<GridTable> tables : location.getDataGrids().values()) {
                    for (GridTable table : tables) {
                        DynamicDataGridLayout gridView = new DynamicDataGridLayout(context);
                        gridView.setDataGrid(table);
                        listContainer.addView(gridView);
                    }
                }
            }

            if (location.getExternalContent() != null) {
                ContentBundle content = location.getExternalContent();

                Button externalContentButton = (Button) LayoutInflater.from(context).inflate(de.talnolor.android.R.layout.haf_flyout_external_content_button, listContainer, false);
                externalContentButton.setText(content.getText());
                externalContentButton.setOnClickListener(new ConnectionButtonClickListener(this, content));
                listContainer.addView(externalContentButton);
            }
        } else if (!(mapScreen.mapConfiguration != null &&
                mapScreen.mapConfiguration.getMobilityMap() != null &&
                mapScreen.mapConfiguration.getMobilityMap().getHideFlyoutStationtable())) {
            // The location's own website wins. The STBOARD_WEBVIEW template is used only for type
            // 1 locations without one.
            url = location.getWebsiteURL();

            if (TextUtils.isEmpty(url) && location.getType() == 1 && AppConfig.instance.preferences.values.containsKey("STBOARD_WEBVIEW")) {
                url = AppConfig.instance.preferences.getString("STBOARD_WEBVIEW", "");
                if (!TextUtils.isEmpty(url)) {
                    // The station number replaces every ${input} in the template before the URL is
                    // resolved. For example, a template ending in id=${input} with station number
                    // 42 ends in id=42.
                    url = url.replace("${input}", location.getStationNumber() + "");
                    url = UrlBuilder.resolveUrl(context, url);
                }
            }

            boolean hasContent = false;

            if (!TextUtils.isEmpty(url)) {
                hasContent = true;

                webView = new WebView(context);
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
                // A blank page is loaded first. The real URL waits until onExpanded.
                webView.loadUrl("about:blank");

                contentContainer = new FrameLayout(context);
                contentContainer.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                contentContainer.addView(webView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                progressBar = (ProgressBar) View
                        .inflate(context, de.talnolor.android.R.layout.haf_view_progress_indeterminate, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                contentContainer.addView(progressBar, params);

                webView.setWebChromeClient(new ProgressChromeClient());
            }

            // The fragment is built only on the first build, and only for type 1 locations without
            // a page.
            if (!hasContent && location.getType() == 1 && isInFront) {
                // The time is null when REQUEST_NOW_SETS_NOW_MODE is true (the default). Otherwise
                // it is a date and time taken now.
                TalnolorDateTime time = AppConfig.instance.getBoolean("REQUEST_NOW_SETS_NOW_MODE", true) ? null : new TalnolorDateTime();

                ConnectionRequest requestData = new ConnectionRequest(location, time, true);
                fragment = new StationTableFragment();
                StationBoardSettings boardSettings = new StationBoardSettings(AppConfig.instance.getBoolean("STATION_FLYOUT_COUNTDOWN_DEPARTURES", false), AppConfig.instance.getBoolean("STATION_FLYOUT_GROUPED_DEPARTURES", true));

                StationTableData stationTableData = new StationTableData(context, boardSettings, requestData, null);
                // The board's data source is shared with the fragment and kept so that onExpanded
                // can start the search.
                searchController = stationTableData.sourceFor(true);
                fragment.viewModel = searchController;
                fragment.setTarget(mapScreen, mapScreen);
            }
        }
    }

    /**
     * True iff button is visible
     */
    public final boolean setButtonVisible(int id, boolean visible) {
        // Returns false when the footer layout has no such view. Visible buttons get the shared
        // click listener, and hidden ones use GONE so they free their space.
        View v = footerView.findViewById(id);
        if (v == null) return false;
        if (visible) {
            v.setOnClickListener(flyoutPresenter);
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
        return v.getVisibility() == View.VISIBLE;
    }
}
