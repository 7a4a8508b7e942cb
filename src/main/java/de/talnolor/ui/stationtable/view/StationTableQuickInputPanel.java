/*
 * Builds the station board quick input panel and keeps its product filter bar in step with the
 * input screens. setup reads STATIONTABLE_HISTORY_TABS and stores the map, location, station and
 * nearby screens it creates in fields; the filter listener installed in onFinishInflate later
 * pushes each selected product mask to whichever of those fields is set.
 * setupWithCombinedConnectionDeparture builds only a station tab, and trackTabDisplayed reports
 * shown tabs to Webbug.
 */
package de.talnolor.ui.stationtable.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.core.AppComponents;
import app.core.AppConfig;
import core.shared.request.input.InputCallback;
import core.shared.ui.TabDefinition;
import app.connection.details.LocationListAdapter;
import core.shared.ui.input.config.LocationInputConfig;
import core.shared.ui.input.config.RelationInputConfig;
import core.shared.ui.input.config.StationTableInputConfig;
import core.shared.ui.input.screen.LocationInputScreen;
import app.datetime.NearbyLocationsScreen;
import app.core.ui.view.ProductSelectionListener;
import app.util.AppUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.data.Location;
import de.talnolor.maps.pojo.QuickSelectionGroup;
import de.talnolor.maps.pojo.QuickSelectionItem;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.view.CustomListView;
import de.talnolor.ui.view.ProductFilterBar;
import de.talnolor.ui.view.QuickInputPanel;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StationTableQuickInputPanel extends QuickInputPanel {

    public ProductFilterBar productFilterBar;

    /**
     * Each screen field is null until setup creates its tab; the filter listener skips null ones.
     */
    public LocationInputScreen locationInput;
    public NearbyLocationsScreen nearbyInput;
    public LocationInputScreen stationInput;
    public BasicMapScreen mapScreen;

    public StationTableQuickInputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void trackTabDisplayed(boolean isTabSelectAction) {
        if (isTabSelectAction || AppUtils.matchesRequestSource("STATIONTABLE_HISTORY_TABS", getCurrentTabTag())) {
            // Tracks every user tab selection, and otherwise only when the current tab tag matches
            // STATIONTABLE_HISTORY_TABS.
            Webbug.trackEvent("stationboard-tab-displayed", new Webbug.KeyValue("type", AppUtils.mapRequestSource(getCurrentTabTag())));
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        productFilterBar = findViewById(R.id.check_products_filter);
        if (productFilterBar != null) {
            productFilterBar.setShowText(AppConfig.instance.getBoolean("STATIONTABLE_HISTORY_PRODUCT_FILTER_WITH_TEXT", false));
            // setShowText runs either way, but the bar is hidden unless the filter is enabled in
            // AppConfig, and then no listeners are installed.
            if (!AppConfig.instance.getBoolean("STATIONTABLE_HISTORY_PRODUCT_FILTER_ENABLED", false)) {
                productFilterBar.setVisibility(GONE);
            } else {
                productFilterBar.setStretchItems(true);
                productFilterBar.setAvailableProducts(-1, R.array.haf_prodgroups_stationtable_request);
                productFilterBar.setSelectionChangedListener(new ProductSelectionListener() {
                    @Override
                    public void onIndexChanged(int selected) {
                        // Fields are read at each selection, so screens created by a later setup
                        // are still reached.
                        NearbyLocationsScreen nearbyInput = StationTableQuickInputPanel.this.nearbyInput;
                        if (nearbyInput != null) {
                            LocationListAdapter adapter = nearbyInput.adapter;
                            // The nearby list is refiltered only when the mask changed, so a
                            // repeated selection does not call applyFilter again.
                            if (adapter.productFilter != selected) {
                                adapter.productFilter = selected;
                                adapter.applyFilter();
                            }
                            // the nearby list is only refreshed with location permission
                            if (androidx.core.content.ContextCompat.checkSelfPermission(nearbyInput.getContext(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                                nearbyInput.adapter.notifyDataSetChanged();
                            }
                        }
                        LocationInputScreen stationInput = StationTableQuickInputPanel.this.stationInput;
                        if (stationInput != null) {
                            // Station and location inputs receive the raw selection mask through
                            // their products update.
                            stationInput.viewModel.products.update(selected);
                        }
                        BasicMapScreen mapScreen = StationTableQuickInputPanel.this.mapScreen;
                        // Map layers are switched only when the mobility map is configured and
                        // enabled; a null Boolean counts as disabled.
                        if (mapScreen != null && mapScreen.mapConfiguration.getMobilityMap() != null
                                && mapScreen.mapConfiguration.getMobilityMap().getEnabled() != null
                                && mapScreen.mapConfiguration.getMobilityMap().getEnabled()) {
                            // In that state the map must also allow an external product filter,
                            // otherwise the selection throws.
                            if (!mapScreen.mapConfiguration.isExternalProductFilterEnabled()) {
                                throw new UnsupportedOperationException("no valid configuration for externalProductFilterEnabled");
                            }
                            Iterator<QuickSelectionGroup> iterator = mapScreen.mapConfiguration.getMobilityMap().getQuickSelectionGroup().iterator();
                            while (iterator.hasNext()) {
                                for (QuickSelectionItem item : iterator.next().getQuickSelectionItem()) {
                                    if (item.getLayerRef() != null && item.getLayerRef().getProductMask() != null) {
                                        // A layer is enabled when nothing is selected or its
                                        // product mask shares a bit with the selection: selected 5
                                        // with mask 4 gives 4, enabled; with mask 2 gives 0,
                                        // disabled. Items without a layer reference or mask keep
                                        // their state.
                                        mapScreen.mapState.setLayerEnabled(mapScreen.mapState.getLayer(item),
                                                selected == 0 || (item.getLayerRef().getProductMask().intValue() & selected) != 0);
                                    }
                                }
                            }
                        }
                        LocationInputScreen locationInput = StationTableQuickInputPanel.this.locationInput;
                        if (locationInput != null) {
                            locationInput.viewModel.products.update(selected);
                        }
                    }
                });
                productFilterBar.setOnItemClickListener(new CustomListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(ViewGroup parent, View view, int position) {
                        // Every item click is tracked, separately from the selection listener.
                        Webbug.trackEvent("stationboard-smartfilter-pressed");
                    }
                });
            }
        }
    }

    /**
     * Returns null and adds no tab while debugEnabled is set; with
     * STATIONTABLE_REQUEST_EXPANDING_MAP it also returns null but still adds a map tab with no
     * fragment, so only a built screen is ever returned.
     */
    public BasicMapScreen addMapTab(AppComponents components, List<TabDefinition> tabs) {
        BasicMapScreen mapFragment = null;
        if (app.common.AppUtils.debugEnabled) {
            return null;
        }
        if (!AppConfig.instance.getBoolean("STATIONTABLE_REQUEST_EXPANDING_MAP", false)) {
            mapFragment = new BasicMapScreen("picker", components, null);
            mapFragment.mapListeners.add(new QuickInputPanel.InputMapListener());
            mapFragment.useMapFlyout = false;
            mapFragment.mapComponent.setInfoWindowEnabled(true);
            // Defaults to 0 when the preference is unset.
            mapFragment.overviewButtonsMask = MainConfig.instance.preferences.getInt("MAP_STATIONTABLE_OVERVIEW_BUTTONS_MASK", 0);
        }
        tabs.add(new TabDefinition("map", R.string.haf_title_stationlist_map, de.talnolor.android.R.drawable.haf_ic_map, mapFragment));
        return mapFragment;
    }

    public void setup(AppComponents components, FragmentManager fm, InputCallback callback) {
        this.callback = callback;
        super.setup(getTabContainer(), fm);

        List<TabDefinition> tabs = new ArrayList<>();
        // Tabs follow the configured order and unknown names are skipped; a repeated name adds
        // another tab and replaces the stored screen field, so the filter listener reaches only
        // the last one.
        for (String tabName : AppConfig.instance.getStringArray("STATIONTABLE_HISTORY_TABS", "")) {
            switch (tabName) {
                case "STATIONTABLE":
                    QuickInputPanel.addStationTableTab(components, tabs, false, new StationTableInputConfig(components));
                    break;
                case "MAP":
                    mapScreen = addMapTab(components, tabs);
                    if (mapScreen != null) {
                        // The filter bar starts with the map's current product mask, so both show
                        // the same selection.
                        productFilterBar.setSelectedProducts(mapScreen.mapState.productMask);
                    }
                    break;
                case "LOCATION":
                    // Unlike the connection panel, this location tab is built without a history
                    // config.
                    locationInput = addLocationTab(components, tabs, false, new LocationInputConfig(components, callback), false, null);
                    break;
                case "STATION":
                    stationInput = addStationTab(components, tabs, false, new LocationInputConfig(components, callback));
                    break;
                case "NEARBY":
                    // The nearby screen starts from a new Location of type 98 and is kept in
                    // nearbyInput for the filter listener.
                    Location currentPosition = new Location();
                    currentPosition.setType(98);
                    nearbyInput = new NearbyLocationsScreen(components, null, currentPosition, callback);
                    tabs.add(new TabDefinition("nearby", R.string.haf_history_title_nearby, de.talnolor.android.R.drawable.haf_ic_nearby, nearbyInput));
                    break;
                case "RELATION":
                    addStationRelationTab(components, tabs, false, -1, new RelationInputConfig(components));
                    break;
            }
        }
        // Handed over only after all names were processed, following the base setup above.
        setTabDefinitions(tabs);
    }

    /**
     * Sets up the panel with only a station input tab.
     *
     * @param components The AppComponents that will be used by the input fragments.
     * @param fm         Passed on to the panel's setup.
     * @param callback   The callback for the input tab.
     */
    public void setupWithCombinedConnectionDeparture(AppComponents components,
                                                     FragmentManager fm,
                                                     InputCallback callback) {
        this.callback = callback;
        super.setup(getTabContainer(), fm);

        List<TabDefinition> tabs = new ArrayList<>();
        // Only stationInput is assigned; the other screen fields keep any value from an earlier
        // setup.
        stationInput = addStationTab(components, tabs, false, new LocationInputConfig(components, callback));
        setTabDefinitions(tabs);
    }
}
