/*
 * Hosts a tabbed station table for one location, where each tab id names a MessageLevel that is
 * posted into stationTableViewModel.mode when the tab is selected. onCreateView binds the LiveData
 * of viewModel to the location head, an options overlay, an overlay or bar product filter, a
 * journey header and an optional live map, and configuration keys decide which of these are wired.
 * The map and list menu actions post to the shared busy flag, and the back action closes the
 * overlay before leaving for pendingScreen. viewModel and tabDefinitions must be set before the
 * view is created, and selectedTab is saved again when the view is destroyed.
 */
package app.fenlaza;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import app.ui.base.BaseFragment;
import app.ui.base.BindingFragment;
import app.ui.base.MenuAction;
import app.common.ViewUtilsKt;
import app.core.AppComponents;
import app.core.AppConfig;
import app.stationinput.ConnectionRequest;
import app.fenlaza.listeners.JourneyInfo;
import app.fenlaza.listeners.PagingState;
import app.fenlaza.listeners.PositionObserver;
import app.fenlaza.listeners.StationBoardSettings;
import app.location.options.LocationOptionsModel;
import app.core.map.livemap.LiveMapController;
import app.map.overlay2.MarkerLayer;
import app.search.RequestType;
import app.search.SearchRequest;
import core.shared.ui.TabDefinition;
import app.util.AppUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.data.Location;
import de.talnolor.location.stationtable.StationTableOverviewOptions;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.trm.TrmLocationType;
import de.talnolor.ui.view.JourneyDirectionView;
import de.talnolor.ui.view.LocationView;
import de.talnolor.ui.view.OptionDescriptionView;
import de.talnolor.ui.view.ProductFilterBar;
import de.talnolor.ui.view.TabHostView;

import app.hci.util.HciUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class StationTableOverviewFragment extends BindingFragment {

    /**
     * Supplies every LiveData this fragment observes and is dereferenced without null checks in
     * onCreateView, the listeners and the map methods, so it must be assigned before the view is
     * created.
     */
    public StationTableData viewModel;
    /**
     * Index restored into the tab host in onCreateView and read back in onDestroyView, so the
     * chosen tab survives recreation of the view while the fragment lives.
     */
    public int selectedTab;
    /**
     * Picks the request type that getTutorial reports: location details when true, departure
     * results otherwise.
     */
    public boolean detailsMode = false;
    public View detailsContainer;

    /**
     * Created in onCreateView only when STATIONTABLE_LIVEMAP_COMMAND is on and debugging is off;
     * null otherwise.
     */
    public BasicMapScreen mapScreen;
    public StationTableOverviewOptions overlayOptions;
    /**
     * Marker layer added by handleMapScreen and removed by clearMapData; null until a location has
     * been placed on a map.
     */
    public MarkerLayer mapData;
    /**
     * Screen opened by the back action once the options overlay is not visible.
     */
    public BaseFragment pendingScreen;
    public TabHostView tabHost;
    /**
     * Must be non-null when the view is created: its size decides the title, and a single entry
     * gives a one-tab screen.
     */
    public List<TabDefinition> tabDefinitions;

    /**
     * Created hidden in onAttach and kept so their visibility can be changed later.
     */
    public MenuAction optionsItem;
    public MenuAction mapItem;
    public MenuAction listItem;

    @Override
    public SearchRequest getTutorial() {
        // The location is read from its LiveData at call time and may be null before any value has
        // been set.
        return new SearchRequest(detailsMode ? RequestType.LOCATION_DETAILS : RequestType.DEPARTURE_RESULTS, TrmLocationType.DEPARTURE, viewModel.locationLive.getValue());
    }

    @Override
    public boolean prepareOptionsMenu(@NonNull AppComponents components, @NonNull Menu menu) {
        // The current tab's fragment adjusts the menu first, then the base class produces the
        // result.
        if (tabHost != null && tabHost.getCurrentFragment() != null) {
            tabHost.getCurrentFragment().prepareOptionsMenu(components, menu);
        }
        return super.prepareOptionsMenu(components, menu);
    }

    /**
     * Attaches the fragment to the provided context.
     *
     * @param context the context to attach the fragment to
     */
    @Override
    public void onAttach(@NonNull Context context) {
        // Runs on each attach, so the menu actions and the back action are created anew every time
        // the fragment is attached.
        super.onAttach(context);

        // Request to set up the menu
        requestMenuSetup();

        // Set the back action to onFilterButtonClicked
        backAction = this::onFilterButtonClicked;

        // Add filter, map, and list menu items with their corresponding actions
        optionsItem = addSimpleMenuAction(de.talnolor.common.R.string.haf_options, de.talnolor.android.R.drawable.haf_action_stationtable_filter, MenuItem.SHOW_AS_ACTION_NEVER, this::toggleOptionsOverlay).setVisible(false);
        // Map and list both drive stationTableViewModel.busy, posting TRUE and FALSE respectively;
        // in this fragment only the live map setup observes it.
        mapItem = addSimpleMenuAction(de.talnolor.common.R.string.haf_show_map, de.talnolor.android.R.drawable.haf_action_map, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT, this::showMapView).setVisible(false);
        listItem = addSimpleMenuAction(de.talnolor.common.R.string.haf_show_list, de.talnolor.android.R.drawable.haf_action_connection, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT, this::showListView).setVisible(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the view and set up the tab host
        View view = inflater.inflate(de.talnolor.android.R.layout.haf_screen_location_overview, container, false);
        // Kept so the overlay's visibility callback can hide this container from accessibility
        // services.
        detailsContainer = view.findViewById(de.talnolor.common.R.id.location_overview_container);
        tabHost = view.findViewById(de.talnolor.common.R.id.tabHost_view_stationtable);
        // Tab fragments live in the child fragment manager, so they are tied to this fragment's
        // lifecycle.
        tabHost.setup(TabHostView.Mode.TEXT, getChildFragmentManager());
        // Takes touch focus only when this fragment is the navigator's top screen.
        tabHost.setFocusableInTouchMode(getNavigator().getTopScreen(true) == this);
        // The host does not remember its last tab; selectedTab, applied just below, is used
        // instead.
        tabHost.setSaveLastTab(false);
        tabHost.setTabDefinitions(tabDefinitions);
        tabHost.setCurrentTab(selectedTab);
        // Each later tab change posts that tab's level to the view model's mode.
        tabHost.setOnTabChangeListener(new TabChangeListener());

        // Refresh the tablet map host
        getTabletMapHost().refresh();

        // Set the title to the first tab title if there is only one tab
        if (tabDefinitions.size() == 1) {
            // With one tab its own title names the screen; otherwise a general title is used and
            // the divider follows configuration.
            setTitleFromResource(tabDefinitions.get(0).titleResId);
        } else {
            // If there are multiple tabs, set visibility of divider and title
            ViewUtilsKt.setVisibleSimple(view.findViewById(de.talnolor.common.R.id.divider_top_of_product_subitems), AppConfig.instance.isDividerEnabled());
            setTitleFromResource(de.talnolor.common.R.string.haf_title_stationtable_result);
        }

        // Set up map screen and location if required
        if (AppConfig.instance.getBoolean("STATIONTABLE_LIVEMAP_COMMAND", false) && !app.common.AppUtils.debugEnabled) {
            mapScreen = new BasicMapScreen("livemapdepstation", talnolorContext, this);
            // Start location of the current departure request; with no request or no start, the
            // map gets no marker.
            ConnectionRequest value = viewModel.stationTableViewModel.sources.departureSettings.getValue();
            Location location = value != null ? value.start : null;
            if (location != null) {
                // An empty icon name is replaced in place, changing the same Location object that
                // the request holds.
                if (TextUtils.isEmpty(location.getIconName())) {
                    location.setIconName("default");
                }
                mapScreen.zoomToMapDataWithItem(mapScreen.addLocationMapData(location), false, null);
                LiveMapController liveMapController = mapScreen.mapModeManager;
                if (liveMapController != null) {
                    // The station location is handed to the controller only when the map screen
                    // has one.
                    liveMapController.stationLocation = location;
                }
            }
        }

        // Set up station table overview options
        overlayOptions = view.findViewById(de.talnolor.common.R.id.opts_overlay);
        // The overlay is optional in the layout; without it none of the option observers or the
        // overlay product filter are wired.
        if (overlayOptions != null) {
            StationBoardSettings productLoader = viewModel.settings;
            // Settings and checkboxes form a loop: GroupCheckListener posts to groupMode, and this
            // observer writes lineChecked back and redraws the radio buttons.
            productLoader.groupMode.observe(getViewLifecycleOwner(), this::applyGroupState);

            // The overlay's check listeners reach the settings by casting this callback, so it
            // must stay an OverlayOptionsCallback.
            overlayOptions.setCallback(new OverlayOptionsCallback(this, productLoader));

            productLoader.countdownMode.observe(getViewLifecycleOwner(), this::applyCountdownState);
            overlayOptions.setCountdownVisibility(productLoader.countdownEnabled);
            overlayOptions.setGroupVisibilty(productLoader.groupedDeparturesEnabled);
            // While the overlay is VISIBLE the content behind it and all its children are hidden
            // from accessibility services; any other visibility restores AUTO.
            overlayOptions.setVisibilityCallback(isVisible -> {
                detailsContainer.setImportantForAccessibility((isVisible == View.VISIBLE) ? View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS : View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            });

            // Set up product filter icon and availability observers
            if ("OVERLAY".equals(AppConfig.instance.preferences.getString("STATION_TABLE_PRODUCT_FILTER_TYPE", null))) {
                // Page count drives the filter icon and page number its availability; selection
                // changes are handed to a PositionObserver built on pageCount.
                viewModel.pagingState.pageCount.observe(getViewLifecycleOwner(), new ProductFilterIconObserver(this));
                viewModel.pagingState.pageNumber.observe(getViewLifecycleOwner(), new ProductFilterAvailabilityObserver(this));
                overlayOptions.setProductFilterVisibilty(true);
                overlayOptions.setOnSelectionChangedListener(new PositionObserver(viewModel.pagingState.pageCount));
            } else {
                overlayOptions.setProductFilterVisibilty(false);
            }
        }

        // Set up station table view model
        StationTableViewModel stationTableViewModel = viewModel.stationTableViewModel;
        // Clicking the head opens the info tab or an info screen; its visibility is bound to
        // hasEntry.
        LocationView head = view.findViewById(de.talnolor.common.R.id.root_location_head);
        head.setOnClickListener(new InfoClickListener());
        AppUtils.bindVisibleOrGone(head, getViewLifecycleOwner(), stationTableViewModel.hasEntry);
        stationTableViewModel.result.observe(getViewLifecycleOwner(), new LocationViewObserver(this, head));

        // Observe the filter data derived from the selected mode
        if ("DYNAMIC".equals(AppConfig.instance.preferences.getString("STATION_TABLE_PRODUCT_FILTER_DATA", null))) {
            // switchMap re-subscribes to the filter data of each new mode, so the observer only
            // sees data for the selected tab.
            androidx.lifecycle.Transformations.switchMap(stationTableViewModel.mode, new FilterDataFunction(stationTableViewModel)).observe(getViewLifecycleOwner(), new FilterIconVisibilityObserver(this));
        }

        stationTableViewModel.filterEnabled.observe(getViewLifecycleOwner(), new FilterStateObserver(this));

        // Set up live map icon if available
        if (AppConfig.instance.getBoolean("STATIONTABLE_LIVEMAP_COMMAND", false) && !app.common.AppUtils.debugEnabled) {
            // Without the live map, busy is still posted by the map and list actions, but nothing
            // in this fragment observes it.
            stationTableViewModel.busy.observe(getViewLifecycleOwner(), new LiveMapVisibilityObserver(this));
        }

        stationTableViewModel.mode.observe(getViewLifecycleOwner(), new OptionsMenuRefreshObserver(this));

        // Set up options description if available
        OptionDescriptionView optionsDescription = view.findViewById(de.talnolor.common.R.id.options_description);
        if (optionsDescription != null) {
            LocationOptionsModel optionsModel = viewModel.sourceFor(true).optionsModel;
            AppUtils.bindVisibleOrGone(optionsDescription, getViewLifecycleOwner(), optionsModel.optionsShown);
            optionsModel.description.observe(getViewLifecycleOwner(), new DescriptionTextObserver(this, optionsDescription));
        }

        // Set up product filter bar if available
        ProductFilterBar pfbar = view.findViewById(de.talnolor.common.R.id.check_products_filter);
        View divider = view.findViewById(de.talnolor.common.R.id.divider_top_of_product_subitems);
        PagingState paging = viewModel.pagingState;
        // The bar is shown only when the layout has it and the filter type is BAR; otherwise it is
        // hidden.
        if (pfbar == null || !"BAR".equals(AppConfig.instance.preferences.getString("STATION_TABLE_PRODUCT_FILTER_TYPE", null))) {
            ViewUtilsKt.setVisibleSimple(pfbar, false);
        } else {
            paging.pageNumber.observe(getViewLifecycleOwner(), new ProductFilterBarObserver(this, pfbar));
            paging.pageCount.observe(getViewLifecycleOwner(), new SelectedProductsObserver(this, pfbar));
            // filterVisible shows or hides the bar together with the divider above it.
            stationTableViewModel.filterVisible.observe(getViewLifecycleOwner(), new FilterBarVisibilityObserver(this, pfbar, divider));
            pfbar.setStretchItems(true);
            // As with the overlay filter, selection changes go to a PositionObserver on pageCount;
            // onDestroyView removes this listener.
            pfbar.setSelectionChangedListener(new PositionObserver(viewModel.pagingState.pageCount));
        }

        // Set up journey half view
        JourneyDirectionView journeyHalf = view.findViewById(de.talnolor.common.R.id.journey_details_head);
        if (journeyHalf != null) {
            JourneyInfo infoSource = viewModel.infoSource;
            // The journey header is optional; when present its visibility is bound to hasJourney
            // and it takes the journey and times as they change.
            AppUtils.bindVisibleOrGone(journeyHalf, getViewLifecycleOwner(), infoSource.hasJourney);
            infoSource.journeyLiveData.observe(getViewLifecycleOwner(), journeyHalf::setJourney);
            infoSource.timeText.observe(getViewLifecycleOwner(), journeyHalf::setDepArrTimes);
        }

        return view;
    }

    @Override
    public boolean isTopLevel() {
        return false;
    }

    /**
     * Listeners are cleared while the view is still reachable through getView, before super tears
     * it down; the current tab is read afterwards through the tabHost field.
     */
    @Override
    public void onDestroyView() {

        // Check if the view is not null
        if (getView() != null) {

            // Clear the on-selection-changed listener for the options overlay
            StationTableOverviewOptions opts = getView().findViewById(de.talnolor.common.R.id.opts_overlay);
            if (opts != null) {
                // Dropping the listener stops the detached view from passing selections into the
                // PositionObserver and pageCount.
                opts.setOnSelectionChangedListener(null);
            }

            // Clear the selection changed listener for the product filter bar
            ProductFilterBar pbar = getView().findViewById(de.talnolor.common.R.id.check_products_filter);
            if (pbar != null) {
                pbar.setSelectionChangedListener(null);
            }
        }

        // Call the superclass onDestroyView method
        super.onDestroyView();

        // Save the selected tab index
        selectedTab = tabHost.getCurrentTab();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The current tab's fragment gets the item first; the base class sees it only if the tab
        // did not consume it.
        boolean result = tabHost != null && tabHost.getCurrentFragment() != null
                ? tabHost.getCurrentFragment().onOptionsItemSelected(item)
                : false;
        return result || super.onOptionsItemSelected(item);
    }

    /**
     * Handles the attachment of the map screen. This method clears the map data and
     * is called when the map screen is attached to the fragment.
     *
     * @param basicMapScreen the map screen that is being attached
     */
    @Override
    public void onMapScreenAttached(BasicMapScreen basicMapScreen) {
        // Removes a marker left from an earlier placement before this screen is used.
        clearMapData(basicMapScreen);
    }

    /**
     * Handles the map screen, clearing the existing map data and adding the current location.
     *
     * @param screen the map screen to be handled
     * @return always true
     */
    @Override
    public boolean handleMapScreen(BasicMapScreen screen) {
        // The old marker is cleared first; a new one is added, selected and zoomed to only when
        // both screen and location are non-null.
        clearMapData(screen);
        Location location = viewModel.locationLive.getValue();
        if (screen != null && location != null) {
            mapData = screen.addLocationMapData(location);
            screen.setSelectedLocation(location);
            screen.zoomToMapDataWithItem(mapData, true, null);
        }
        return true;
    }

    /**
     * Clears the map data and removes the selection if it matches the current location.
     *
     * @param mapScreen the map screen to clear the data from
     */
    public final void clearMapData(BasicMapScreen mapScreen) {
        // Does nothing while the screen or mapData is null; the current location may be null and
        // is then passed on as is.
        Location location = viewModel.locationLive.getValue();
        if (mapScreen != null && mapData != null) {
            mapScreen.clearSelectionIfMatches(location);
            mapScreen.removeMapData(mapData);
        }
    }

    /**
     * Toggles the visibility of the options overlay.
     */
    public final void toggleOptionsOverlay() {
        // overlayOptions must be non-null here, and it is null when the layout has no
        // opts_overlay. GONE and INVISIBLE both count as hidden, so either becomes VISIBLE.
        if (overlayOptions.getVisibility() == View.VISIBLE) {
            overlayOptions.setVisibility(View.GONE);
        } else {
            overlayOptions.setVisibility(View.VISIBLE);
        }
    }

    public void showMapView() {
        // postValue delivers on the main thread later, so observers of busy see TRUE only after
        // this call returns.
        viewModel.stationTableViewModel.busy.postValue(Boolean.TRUE);
    }

    public void showListView() {
        viewModel.stationTableViewModel.busy.postValue(Boolean.FALSE);
    }

    /**
     * Hides the options overlay if it is currently visible.
     * Otherwise, it navigates to the pending screen.
     */
    public final void onFilterButtonClicked() {
        // Needs overlayOptions to exist; an INVISIBLE overlay counts as closed, so such a press
        // navigates.
        if (overlayOptions.getVisibility() == View.VISIBLE) {
            overlayOptions.setVisibility(View.GONE);
        } else {
            getNavigator().navigateTo(pendingScreen, null, 9);
        }
    }

    /**
     * Tab ids must be names in MessageLevel.byName; an unknown id throws IllegalArgumentException
     * carrying that id.
     */
    public class TabChangeListener implements TabHost.OnTabChangeListener {

        @Override
        public void onTabChanged(String tabId) {
            MutableLiveData<MessageLevel> mode = viewModel.stationTableViewModel.mode;
            MessageLevel level = MessageLevel.byName.get(tabId);
            if (level == null) {
                throw new IllegalArgumentException(tabId);
            }
            // postValue only schedules delivery on the main thread, so the map refresh below runs
            // before observers see the new mode.
            mode.postValue(level);

            // Ensure that the map view is properly refreshed
            getTabletMapHost().refresh();
        }
    }

    public class InfoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // switch to the info tab if there is one, otherwise open a separate info screen
            if (tabIndexes.containsKey(MessageLevel.INFO)) {
                // Switching tabs fires TabChangeListener, which posts INFO as the new mode.
                tabHost.setCurrentTab(tabIndexes.get(MessageLevel.INFO));
            } else {
                // With no INFO tab, a new overview limited to INFO is opened from the current
                // departure request; without a request the click does nothing.
                StationTableTabs tabs = new StationTableTabs(null, MessageLevel.INFO);
                ConnectionRequest request = viewModel.stationTableViewModel.sources.departureSettings.getValue();
                if (request != null) {
                    StationTableOverviewFragment fr = HciUtils.createStationTableScreenForRequest(getContext(), StationTableOverviewFragment.this, tabs, request);
                    getNavigator().navigateTo(fr, StationTableOverviewFragment.this, 7);
                }
            }
        }
    }

    /**
     * Maps a level to its tab index; Hashtable rejects null keys and values.
     */
    public Map<MessageLevel, Integer> tabIndexes = new Hashtable<>();

    /**
     * Derives the tabs to show and the default tab from the STATION_TABLE_TABS configuration,
     * optional flags and a preferred level.
     */
    public static final class StationTableTabs {
        public MessageLevel[] tabs;
        public MessageLevel defaultTab;

        public StationTableTabs(@Nullable MessageLevel[] flags, @NonNull MessageLevel defaultLevel) {
            // flags might be ignored if the user can't switch the tabs directly
            flags = !MainConfig.instance2.isAnabShowDepArrTabs() ? new MessageLevel[]{defaultLevel} : flags;
            List<MessageLevel> tabList = new ArrayList<>();
            // With the dep/arr tabs setting off, flags was replaced above by the default level
            // alone, so tabs is just that level and the default is always found.
            if (MainConfig.instance2.isAnabShowDepArrTabs()) {
                // Configured order sets the tab order, and every entry must be a known level name.
                // Example: names for L1, L2 and INFO with flags [L2] give tabs [L2]; a default of
                // INFO is then absent, so defaultTab falls back to L2. Null flags keep all
                // configured levels.
                for (String s : AppConfig.instance.getStringArray("STATION_TABLE_TABS", "")) {
                    MessageLevel level = MessageLevel.byName.get(s);
                    if (level == null) {
                        throw new IllegalArgumentException(s);
                    }

                    // binarySearch needs flags sorted in enum order to find a level reliably.
                    if (flags == null || Arrays.binarySearch(flags, level) >= 0) {
                        tabList.add(level);
                    }
                }

                this.tabs = tabList.toArray(new MessageLevel[tabList.size()]);
            } else {
                this.tabs = flags;
            }

            boolean contained = false;
            for (MessageLevel level : tabs) {
                if (defaultLevel == level) {
                    contained = true;
                    break;
                }
            }

            // When defaultLevel is absent, tabs must hold at least one level, or reading tabs[0]
            // throws.
            this.defaultTab = contained ? defaultLevel : tabs[0];
        }
    }

    /**
     * Null counts as false, and both branches redraw the radio buttons after setting lineChecked.
     * It is registered only when the overlay exists, so overlayOptions is non-null.
     */
    public void applyGroupState(Boolean state) {
        if (state != null && state) {
            overlayOptions.lineChecked = true;
            overlayOptions.updateRadioButtons();
        }
        else {
            overlayOptions.lineChecked = false;
            overlayOptions.updateRadioButtons();
        }
    }

    /**
     * Works like applyGroupState, but for countdownChecked.
     */
    public void applyCountdownState(Boolean state) {
        if (state != null && state) {
            overlayOptions.countdownChecked = true;
            overlayOptions.updateRadioButtons();
        }
        else {
            overlayOptions.countdownChecked = false;
            overlayOptions.updateRadioButtons();
        }
    }

}
