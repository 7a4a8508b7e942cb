/*
 * Provides the station-board request screen built around the shared StationTableRequestStore
 * singleton, so every part of the screen reads and writes the same request. onAttach creates the
 * view model, the suggestion helper and the menu actions, and it must run before onCreateView,
 * which uses the suggestion helper. The first onCreateView inflates a layout chosen by
 * configuration and screen height, wires the click listeners, and builds one RequestViewController
 * that serves as both the input and the request controller; later calls reuse the cached view. A
 * search runs a LocationResolver on a new thread, and SearchResultListener posts the result back
 * to the main thread, pushes the overview screen, stores the request and records a shortcut.
 * Location changes reported through the suggestion helper can start a search automatically, and
 * map screens get a marker for the request's start location.
 */
package app.location.options;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentManager;

import app.base.controller.RequestViewController;
import app.base.controller.input.InputController;
import app.base.controller.request.RequestController;
import app.home.HomeSelectListener;
import app.base.controller.suggestion.SuggestionHelper;
import app.core.AppConfig;
import app.core.Navigator;
import app.permission.LocationPermissionChecker;
import app.permission.PermissionHost;
import app.base.data.history.RequestCache;
import app.events.request.ConnectionRequestBase;
import app.events.request.LocationResolver;
import app.events.request.LocationChangeListener;
import app.events.request.ResolveStatus;
import app.stationinput.ConnectionRequest;
import app.connection.ConnectionRequestTask;
import app.core.data.request.stationtable.StationTableRequestStore;
import app.core.position.request.RequestFactory;
import app.map.overlay.MapPickerFactory;
import app.map.overlay2.MarkerLayer;
import app.map.api.MapOptions;
import app.fenlaza.StationTableOverviewFragment;
import app.search.RequestType;
import app.search.SearchRequest;
import app.base.shortcut.ShortcutStore;
import app.base.shortcut.ShortcutTask;
import app.ui.base.BindingFragment;
import app.common.AppUtils;
import app.common.BitmapUtils;
import app.common.ViewUtilsKt;
import app.options.station.StationTableFragment;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.TalnolorDataTypes.SearchMode;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.Location;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.maps.screen.ExpandingMapScreen;
import de.talnolor.shortcuts.ShortcutType;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.stationtable.view.StationTableQuickInputPanel;
import de.talnolor.ui.view.ComplexButton;
import de.talnolor.ui.view.OnlineOfflineSearchButton;
import de.talnolor.ui.view.OptionDescriptionView;

import app.hci.util.HciUtils;

import java.lang.ref.WeakReference;
import app.core.TalnolorBaseActivity;

public class StationTableRequestFragment extends BindingFragment {

    public LocationOptionsModel viewModel;

    public ViewGroup rootView;

    /**
     * Points at a singleton, so the request held here is the same object seen by the options
     * screen, the view model and every listener; replacing its value is how the whole screen is
     * reset.
     */
    public StationTableRequestStore requestHolder = StationTableRequestStore.INSTANCE;
    /**
     * This and requestController are the same RequestViewController instance and are assigned only
     * in the first onCreateView, so they are null until a view has been created.
     */
    public InputController inputController;
    public RequestController requestController;

    public SuggestionHelper suggestionHelper;

    public TextView stationInput;
    public ImageButton nearbyButton;
    public ImageButton currentPositionButton;
    public TextView optionsTextView;
    public CompoundButton optionsButton;
    public ComplexButton optionsComplexButton;
    public OnlineOfflineSearchButton onlineOfflineSearchButton;
    public OptionDescriptionView optionDescription;
    public TextView nowButton;
    public StationTableQuickInputPanel historyPanel;

    /**
     * True while the history tabs still need an update on resume; onStop sets it again and
     * onCreateView recomputes it from the current tab tag.
     */
    public boolean historyPending = true;

    public LocationPermissionChecker locationHelper;

    /**
     * Read once per fragment instance, defaulting to true; it selects both the compact theme
     * overlay and the compact layouts.
     */
    public final boolean compactStyle = AppConfig.instance.getBoolean("REQUEST_COMPACT_STYLE", true);
    /**
     * When true, the history panel is set up with the combined connection/departure variant in
     * onCreateView; otherwise the plain setup is used.
     */
    public boolean combinedDeparture;
    /**
     * Forced to false whenever debug mode is on; otherwise it follows the configuration flag,
     * which defaults to false.
     */
    public final boolean expandingMapEnabled = !AppUtils.debugEnabled
            && AppConfig.instance.getBoolean("STATIONTABLE_REQUEST_EXPANDING_MAP", false);
    public ExpandingMapScreen expandingMap;
    /**
     * The marker layer and location added by handleMapScreen, kept so that the next call or
     * onMapScreenAttached can remove exactly what this fragment added.
     */
    public MarkerLayer mapData;
    public Location selectedLocation;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Built on the holder's liveValue, so the bindings made in onCreateView follow every later
        // setValue on the store.
        viewModel = new LocationOptionsModel(requestHolder.liveValue, new LocationOptionsParams(getContext()));
        // The LocationRequestListener given here is the hook through which a chosen location can
        // start a search without a button press.
        suggestionHelper = new SuggestionHelper(appComponents, this, requestHolder, new LocationRequestListener(getActivity(), getNavigator()));

        locationHelper = new LocationPermissionChecker(getContext());

        requestMenuSetup();

        // Back presses go to handleBack, which collapses an expanded map before leaving the
        // screen.
        backAction = this::handleBack;

        // With RESET_INPUT_COMPLETE (default true) the clear action replaces the whole request;
        // otherwise it only clears the start input through clearInput.
        if (AppConfig.instance.getBoolean("STATIONTABLE_REQUEST_RESET_INPUT", true)) {
            if (AppConfig.instance.getBoolean("RESET_INPUT_COMPLETE", true)) {
                addMenuAction(R.string.haf_action_clear_input, 5, this::resetRequest).setShowAsActionIfRoom(false);
            } else {
                addMenuAction(R.string.haf_action_clear_input, 5, this::clearInput).setShowAsActionIfRoom(false);
            }
        }
        // The options menu item exists only when options are enabled and not shown inside the
        // screen; the in-screen case is served by optionsTextView in onCreateView instead.
        if (!AppConfig.instance.isStationTableRequestOptionsDisabled()
                && !AppConfig.instance.getBoolean("REQUEST_OPTIONS_IN_SCREEN", false)) {
            addSimpleMenuAction(R.string.haf_options, de.talnolor.android.R.drawable.haf_action_settings, 0, this::showOptions);
        }

        setTitleFromResource(R.string.haf_nav_title_timetable);
    }

    /**
     * Reset the current request to get a fresh start.
     */
    public final void resetRequest() {
        // Setting a fresh request on the holder drives the view model through liveValue;
        // notifyStateChanged then refreshes the controller and posts the state runnable.
        ConnectionRequest newRequest = new ConnectionRequest(null, null, true);
        requestHolder.setValue(newRequest);
        notifyStateChanged();
    }

    public final void clearInput() {
        // Hands a null location to the suggestion helper, then re-enables input and drops the
        // request callback; inputController and requestController are assigned only in
        // onCreateView, so this runs after the view exists.
        suggestionHelper.onLocationSelected(null, 100);
        inputController.setEnabled(true);
        requestController.setCallback(null);
        notifyStateChanged();
    }

    public final void showOptions() {
        // The options screen gets the same holder, so changes made there apply directly to the
        // request shown here.
        StationTableFragment fragment = new StationTableFragment(this, requestHolder);
        getNavigator().navigateTo(fragment, this, TalnolorBaseActivity.MODE_FORWARD);
    }


    @Override
    public SearchRequest getTutorial() {
        return new SearchRequest(RequestType.DEPARTURE_REQUEST);
    }

    @Override
    public void markPaused() {
        // Only clears the resumed flag.
        resumed = false;
    }

    @Override
    public void setupResumedState() {
        // On each resume the screen is tracked, state is refreshed, and the history tabs are
        // updated at most once per pending period; the two location buttons are re-enabled in case
        // a click left them disabled.
        super.setupResumedState();
        Webbug.trackScreen(getActivity(), "stationboard-main");
        notifyStateChanged();
        if (historyPending && historyPanel != null) {
            historyPanel.updateTabs(true);
            historyPending = false;
        }
        if (nearbyButton != null) {
            nearbyButton.setEnabled(true);
        }
        if (currentPositionButton != null) {
            currentPositionButton.setEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view hierarchy is built once and cached in rootView; later calls take the else
        // branch and reattach the same views.
        if (rootView == null) {
            int layout;
            if (expandingMapEnabled) {
                layout = de.talnolor.android.R.layout.haf_screen_stationtable_request_root_expanding_map;
            } else {
                Resources resources = getContext().getResources();
                // Picks the scrolling root when the display is shorter than the threshold
                // dimension, e.g. a 1200 px high display against a 1400 px threshold gets the
                // scrolling layout, and 1600 px gets the non-scrolling one.
                boolean smallScreen = resources.getDisplayMetrics().heightPixels <
                        resources.getDimensionPixelSize(R.dimen.haf_station_table_request_scrolling_height_threshold);
                layout = smallScreen ? de.talnolor.android.R.layout.haf_root_layout_scrolling : de.talnolor.android.R.layout.haf_root_layout_non_scrolling;
            }

            rootView = (ViewGroup) inflater.inflate(layout, container, false);
            ViewGroup contentView = rootView.findViewById(R.id.container);

            if (compactStyle) {
                // The style is applied to the theme before the compact layout is inflated, so its
                // attributes are resolved during inflation.
                requireContext().getTheme().applyStyle(de.talnolor.android.R.style.HaConTheme_CompactStyle, true);
                inflater.inflate(de.talnolor.android.R.layout.haf_screen_stationtable_request_compact, contentView, true);
            } else {
                inflater.inflate(de.talnolor.android.R.layout.haf_screen_stationtable_request, contentView, true);
            }

            stationInput = rootView.findViewById(R.id.input_station);

            nearbyButton = rootView.findViewById(R.id.button_nearby_locations);
            BitmapUtils.rasterizeViewDrawable(nearbyButton);

            currentPositionButton = rootView.findViewById(R.id.button_current_position);
            BitmapUtils.rasterizeViewDrawable(currentPositionButton);
            // Multi-station mode shows the current-position button and otherwise the nearby
            // button; either may be absent from the inflated layout, hence the null checks.
            if (AppConfig.instance.isMultiStationTableEnabled()) {
                if (currentPositionButton != null) {
                    currentPositionButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (nearbyButton != null) {
                    nearbyButton.setVisibility(View.VISIBLE);
                }
            }

            nowButton = rootView.findViewById(R.id.button_now);

            optionsComplexButton = rootView.findViewById(R.id.button_options_complex);
            View optionsComplexDivider = rootView.findViewById(R.id.divider_options_complex);

            // The options stub becomes one of four views. The direction-only variant uses the same
            // direction title for both toggle states, so the text does not change when toggled.
            // Because the icon flag defaults to true, the toggle and plain-button variants are
            // reached only when it is set to false; the plain variant sets only optionsTextView,
            // and the toggle variant sets both fields to the same view.
            ViewStub optionsStub = rootView.findViewById(R.id.button_options);
            if (optionsStub != null) {
                if (AppConfig.instance.isAnabOptDirectionOnly()) {
                    optionsStub.setLayoutResource(de.talnolor.android.R.layout.haf_view_togglebutton_options);
                    View button = optionsStub.inflate();
                    optionsButton = button.findViewById(R.id.button_options);
                    optionsTextView = (TextView) optionsButton;
                    optionsTextView.setText(R.string.haf_title_stationlist_direction);
                    String hintText = getContext().getResources().getString(R.string.haf_title_stationlist_direction);
                    ((ToggleButton) optionsTextView).setTextOff(hintText);
                    ((ToggleButton) optionsTextView).setTextOn(hintText);
                } else if (AppConfig.instance.getBoolean("REQUEST_OPTION_BUTTON_AS_ICON", true)) {
                    optionsStub.setLayoutResource(de.talnolor.android.R.layout.haf_view_imagebutton_options);
                    View button = optionsStub.inflate();
                    optionsButton = (CompoundButton) button;
                } else if (AppConfig.instance.getBoolean("REQUEST_OPTION_BUTTON_AS_TOGGLE", true)) {
                    optionsStub.setLayoutResource(de.talnolor.android.R.layout.haf_view_togglebutton_options);
                    View button = optionsStub.inflate();
                    optionsButton = button.findViewById(R.id.button_options);
                    optionsTextView = (TextView) optionsButton;
                } else {
                    optionsStub.setLayoutResource(compactStyle ? de.talnolor.android.R.layout.haf_view_button_options_compact : de.talnolor.android.R.layout.haf_view_button_options);
                    View button = optionsStub.inflate();
                    optionsTextView = (TextView) button;
                }
            }

            onlineOfflineSearchButton = rootView.findViewById(R.id.button_search);
            optionDescription = rootView.findViewById(R.id.options_description);
            // The description is hidden when it is not configured to show or when station-table
            // options are disabled.
            if (optionDescription != null
                    && (!AppConfig.instance.isRequestOptionDescriptionShown() || AppConfig.instance.isStationTableRequestOptionsDisabled())) {
                optionDescription.setVisibility(View.GONE);
            }

            if (optionDescription != null
                    && AppConfig.instance.isRequestOptionsResetEnabled() && !AppConfig.instance.isAnabOptDirectionOnly()) {
                optionDescription.setResetButtonVisibility(View.GONE);
            }

            // In complex mode the complex button and its divider replace every other options view,
            // including the description.
            if (AppConfig.instance.getBoolean("REQUEST_OPTION_BUTTON_AS_COMPLEX", false)
                    && !AppConfig.instance.isStationTableRequestOptionsDisabled()) {
                if (optionsComplexDivider != null) {
                    optionsComplexDivider.setVisibility(View.VISIBLE);
                }
                if (optionsComplexButton != null) {
                    optionsComplexButton.setVisibility(View.VISIBLE);
                }
                if (optionsTextView != null) {
                    optionsTextView.setVisibility(View.GONE);
                }
                if (optionsButton != null) {
                    optionsButton.setVisibility(View.GONE);
                }
                if (optionDescription != null) {
                    optionDescription.setVisibility(View.GONE);
                }
            } else {
                // Otherwise the text view is shown only when options live inside the screen, the
                // same case in which onAttach adds no options menu item; a plain options button is
                // hidden only when options are disabled.
                if (optionsTextView != null) {
                    if (!AppConfig.instance.isStationTableRequestOptionsDisabled()
                            && AppConfig.instance.getBoolean("REQUEST_OPTIONS_IN_SCREEN", false)) {
                        optionsTextView.setVisibility(View.VISIBLE);
                    } else {
                        optionsTextView.setVisibility(View.GONE);
                    }
                } else if (optionsButton != null) {
                    if (AppConfig.instance.isStationTableRequestOptionsDisabled()) {
                        optionsButton.setVisibility(View.GONE);
                    }
                }
            }

            // The spacer is visible exactly when station-table options are disabled, taking the
            // place of the hidden option views.
            ViewUtilsKt.setVisibleSimple(rootView.findViewById(de.talnolor.common.R.id.spacer), AppConfig.instance.isStationTableRequestOptionsDisabled());

            onlineOfflineSearchButton.setOnSearchListener(new SearchClickListener(this));

            if (stationInput != null) {
                stationInput.setOnClickListener(new StationInputClickListener(this));
            }
            if (nearbyButton != null) {
                nearbyButton.setOnClickListener(new NearbyClickListener(this));
            }
            if (currentPositionButton != null) {
                currentPositionButton.setOnClickListener(new CurrentPositionClickListener(this));
            }
            if (nowButton != null) {
                nowButton.setOnClickListener(new NowClickListener(this));
            }

            // One listener instance serves every options entry point, so all of them open options
            // the same way.
            OptionsClickListener optionsClickListener = new OptionsClickListener(this);
            if (optionsButton != null) {
                optionsButton.setOnClickListener(optionsClickListener);
            }
            if (optionsTextView != null) {
                optionsTextView.setOnClickListener(optionsClickListener);
            }
            if (optionsComplexButton != null) {
                optionsComplexButton.setOnClickListener(optionsClickListener);
            }

            if (optionDescription != null) {
                optionDescription.setOnClickListener(optionsClickListener);
                optionDescription.setResetClickListener(new ResetClickListener(this));
                optionDescription.setOnSwipeListener(new SwipeListener(this));
            }

            // The controller is bound to this fragment and to the shared store as both holder and
            // source, so input and request state stay on the same object.
            RequestViewController.ControllerBuilder builder = new RequestViewController.ControllerBuilder(requireContext(), getNavigator());
            builder.fragment = this;
            builder.requestHolder = requestHolder;
            builder.requestSource = requestHolder;
            builder.compact = compactStyle;
            RequestViewController controller = new RequestViewController(builder);
            MainConfig mainConfig = AppConfig.instance;

            boolean departureEnabled = mainConfig.containsStationTableTab("DEPARTURE");
            boolean arrivalEnabled = mainConfig.containsStationTableTab("ARRIVAL");

            // For example, a configuration listing neither DEPARTURE nor ARRIVAL tabs fails here
            // with an IllegalArgumentException on the first view creation.
            if (!departureEnabled && !arrivalEnabled)
                throw new IllegalArgumentException("At least departure or arrival must be enabled");

            controller.departureEnabled = departureEnabled;
            controller.arrivalEnabled = arrivalEnabled;

            requestController = controller;
            inputController = controller;

            // The history panel exists only when favourites are configured and the layout has the
            // stub; the stub is inflated just once because this branch runs only while rootView is
            // still null.
            if (AppConfig.instance.getBoolean("REQUEST_WITH_FAVORITES", false)) {
                ViewStub historyStub = rootView.findViewById(R.id.viewstub_history);
                if (historyStub != null) {
                    historyStub.inflate();
                    historyPanel = rootView.findViewById(R.id.tabhost_history);
                    if (historyPanel != null) {
                        if (combinedDeparture) {
                            historyPanel.setupWithCombinedConnectionDeparture(appComponents, getChildFragmentManager(), suggestionHelper);
                        } else {
                            historyPanel.setup(appComponents, getChildFragmentManager(), suggestionHelper);
                        }
                        // Switching history tabs updates whether the expanding map is exposed to
                        // accessibility services.
                        historyPanel.setOnTabChangeListener(this::updateMapAccessibility);
                    }
                }
            }
        } else {
            // A view can have only one parent, so the cached root is detached from its previous
            // container before being returned again.
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            if (historyPanel != null) {
                FragmentManager fragmentManager = getChildFragmentManager();
                // The selected tab is read before the panel is bound to the child FragmentManager
                // again and refreshed, then restored and reselected so the user stays on the same
                // tab.
                int currentTab = historyPanel.getCurrentTab();
                historyPanel.attachFragmentManager(fragmentManager);
                historyPanel.refresh();
                historyPanel.setCurrentTab(currentTab);
                historyPanel.tabPanelHelper.selectTab(historyPanel.tabPanelHelper.tabHost.getCurrentTab());
            }
        }

        // Runs on every onCreateView: the map screen is created once and kept, and on later calls
        // it is only reconfigured and has its layers and listeners added again.
        if (expandingMapEnabled && rootView != null && rootView.findViewById(R.id.container_map) != null) {
            View contentView = rootView.findViewById(R.id.container);
            MapPickerFactory mapPickerFactory = new MapPickerFactory(this, contentView, appComponents, suggestionHelper, 1);
            if (expandingMap == null) {
                expandingMap = mapPickerFactory.createScreen();
            } else {
                mapPickerFactory.configureScreen(expandingMap);
                mapPickerFactory.addLocationLayer(expandingMap);
                mapPickerFactory.attachLayoutListener(expandingMap);
            }
            // put the expanding map into its container
            androidx.fragment.app.FragmentManager fragmentManager = getChildFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Kept off the back stack so Back does not undo the map placement; committing with
            // state loss lets this run even after state has been saved.
            transaction.disallowAddToBackStack();
            transaction.replace(R.id.container_map, expandingMap);
            transaction.commitAllowingStateLoss();
        }

        // History is pending only when a panel exists and its current tab matches the
        // STATIONTABLE_HISTORY_TABS request source.
        historyPending = historyPanel != null && app.util.AppUtils.matchesRequestSource("STATIONTABLE_HISTORY_TABS", historyPanel.getCurrentTabTag());
        stationInput.setHint(AppConfig.instance.isMultiStationTableEnabled() ? R.string.haf_hint_station_multi_departure : R.string.haf_hint_station);
        stationInput.setSelected(true);
        // Bindings use the view lifecycle owner, so their observers end with the view and are
        // registered again on each onCreateView.
        app.util.AppUtils.bindText(stationInput, getViewLifecycleOwner(), viewModel.startStationName);
        bindContentDescription(stationInput, viewModel.startStationDescription);

        if (nowButton != null) {
            app.util.AppUtils.bindVisibleOrGone(nowButton, getViewLifecycleOwner(), viewModel.requestNowVisible);
        }

        // The description observer is registered only outside complex mode and only when the
        // description is shown or direction-only mode applies, mirroring the visibility rules
        // above.
        if (optionDescription != null && !AppConfig.instance.getBoolean("REQUEST_OPTION_BUTTON_AS_COMPLEX", false)) {
            if (AppConfig.instance.isRequestOptionDescriptionShown() || AppConfig.instance.isAnabOptDirectionOnly()) {
                app.util.AppUtils.bindVisibleOrGone(optionDescription, getViewLifecycleOwner(), viewModel.optionsShown);
                viewModel.description.observe(getViewLifecycleOwner(), new OptionsObserver(this));
            }
        }
        if (AppConfig.instance.getBoolean("REQUEST_OPTION_BUTTON_AS_COMPLEX", false)) {
            if (optionsComplexButton != null) {
                viewModel.description.observe(getViewLifecycleOwner(), new ComplexButtonObserver(this));
            }
        }
        // The toggle observer follows hasStationTableOptions only when a compound options button
        // was inflated and complex mode is off.
        if (!AppConfig.instance.getBoolean("REQUEST_OPTION_BUTTON_AS_COMPLEX", false) && optionsButton != null) {
            viewModel.hasStationTableOptions.observe(getViewLifecycleOwner(), new ToggleObserver(this));
        }

        return rootView;
    }

    /**
     * A tag of "map" lets accessibility services reach the map; any other tag hides the map and
     * all of its descendants from them.
     */
    public void updateMapAccessibility(String tagId) {
        if (expandingMap != null) {
            boolean visible = "map".equals(tagId);
            View view = expandingMap.getView();
            if (view != null) {
                view.setImportantForAccessibility(visible ? View.IMPORTANT_FOR_ACCESSIBILITY_AUTO : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }

    /**
     * Tracks the trigger, then resolves the holder's current request on a new thread; the outcome
     * reaches SearchResultListener, where offline selects the search mode. This fragment serves as
     * the permission host.
     */
    public void startRequest(Activity activity, Navigator config, PermissionHost permissionHost, boolean offline, String result) {
        Webbug.trackEvent("stationboard-request-triggered", new Webbug.KeyValue("type", "initial"));
        LocationResolver task = new LocationResolver(activity, config, permissionHost,
                requestHolder.getValue(),
                new SearchResultListener(activity, config, offline),
                this, result);
        new Thread(task).start();
    }

    /**
     * The controller refresh runs on the calling thread when a view exists, while
     * StateChangeRunnable is always posted to the main thread.
     */
    public final void notifyStateChanged() {
        if (requestController != null) {
            requestController.refresh();
        }

        AppUtils.runOnMainThread(new StateChangeRunnable(this));
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the start location has type 98, a location request from RequestFactory is set on
        // the location service.
        if (requestHolder.getValue().start != null) {
            if (requestHolder.getValue().start.getType() == 98) {
                app.util.AppUtils.getLocationService(getContext()).setRequest(RequestFactory.create());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks the history tabs for an update on the next resume.
        historyPending = true;
    }

    @Override
    public void onMapScreenAttached(BasicMapScreen mapScreen) {
        // Removes the marker this fragment added and clears the map selection only when it still
        // equals the location set here, so selections made elsewhere survive.
        if (mapData != null) {
            mapScreen.removeMapData(mapData);
        }
        mapData = null;
        mapScreen.clearSelectionIfMatches(selectedLocation);
        selectedLocation = null;
    }

    @Override
    public boolean handleMapScreen(BasicMapScreen mapScreen) {
        // Returns false without touching the map when there is no request, no start, or both
        // coordinates are zero; e.g. x 0 and y 0 is rejected, but x 0 and y 5 goes on.
        Location newLocation = null;
        if (requestHolder.getValue() != null) {
            newLocation = requestHolder.getValue().start;
        }
        if (newLocation == null) {
            return false;
        }

        if (newLocation.getX() == 0 && newLocation.getY() == 0) {
            return false;
        }

        // The old marker is replaced rather than stacked, and any existing selection is cleared
        // before this location is selected and the map is moved to its point.
        if (mapData != null) {
            mapScreen.removeMapData(mapData);
        }
        selectedLocation = newLocation;
        mapData = mapScreen.addLocationMapData(selectedLocation);

        if (mapScreen.getSelectedLocation() != null) {
            mapScreen.clearSelectionIfMatches(mapScreen.getSelectedLocation());
        }
        mapScreen.setSelectedLocation(selectedLocation);

        MapOptions mapOptions = new MapOptions();
        mapOptions.setEnabled(true);
        mapOptions.points = new GeoPoint[]{selectedLocation.getPoint()};
        mapScreen.applyMapRequest(mapOptions);
        return true;
    }

    public ConnectionRequest getRequest() {
        return requestHolder.getValue();
    }

    public final boolean handleBack() {
        // Always consumes Back: the first press collapses an expanded map, and only a press with
        // the map collapsed leaves the screen.
        if (expandingMap != null && expandingMap.isExpanded()) {
            expandingMap.setExpanded(false);
        } else {
            getNavigator().navigateTo(null, null, TalnolorBaseActivity.MODE_BACK);
        }
        return true;
    }

    /**
     * An inner class, so it uses this fragment's holder, isVisible and context when results
     * arrive.
     */
    public class SearchResultListener implements LocationResolver.ResolveCallback {

        public final Context context;
        public final Navigator listener;
        public final boolean offline;

        public SearchResultListener(Context context, Navigator listener, boolean offline) {
            this.offline = offline;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onResolved(ConnectionRequestBase rawRequest) {
            // The resolver calls back from its worker thread, so showing the result is posted to
            // the main thread.
            AppUtils.runOnMainThread(() -> showResult(rawRequest));
        }

        public void showResult(ConnectionRequestBase rawRequest) {
            ConnectionRequest request = (ConnectionRequest) rawRequest;
            // rawRequest and request are the same object, so the search mode set here is part of
            // the request that is shown, stored and cached.
            rawRequest.searchMode = offline ? TalnolorDataTypes.SearchMode.OFFLINE_ONLY : TalnolorDataTypes.SearchMode.ONLINE_PREFERRED;

            StationTableOverviewFragment result = HciUtils.createStationTableScreenForRequest(context, StationTableRequestFragment.this,
                    null, request);

            // In combined mode the overview is pushed onto the current stack; otherwise it goes
            // onto the "departure" stack.
            String overviewTitle = AppConfig.instance.isCombinedConnDepartureEnabled() ? listener.getCurrentStack() : "departure";
            listener.push(result, StationTableRequestFragment.this, overviewTitle, TalnolorBaseActivity.MODE_FORWARD);

            // The resolved request replaces the holder's value and is written to the request cache
            // after the overview has been pushed.
            requestHolder.setValue(request);
            RequestCache.store(request);

            // Records the request as a station-table shortcut; the save and description lambdas
            // are handed to the task rather than evaluated here.
            ShortcutStore shortcutStore = new ShortcutStore(getContext());
            ShortcutTask shortcutTask = new ShortcutTask(
                    shortcutStore.database,
                    shortcutStore.preferences,
                    ShortcutType.STATION_TABLE,
                    () -> ShortcutStore.save(request),
                    request::getDescription);
            shortcutTask.execute();
        }

        @Override
        public void onFailed(ConnectionRequestBase rawRequest, ResolveStatus status, Location unresolvedLocation) {
            // A toast is shown only while the fragment is visible and the validation message is
            // non-empty; the helper is used because this may be called off the main thread.
            String message = app.util.AppUtils.getValidationMessage(context, status, unresolvedLocation);
            if (isVisible() && !TextUtils.isEmpty(message)) {
                ViewUtilsKt.showToastOnUiThread(context, message, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Holds only weak references, so a late callback does not keep the helper or the button alive;
     * if the helper is gone, only re-enabling the view is attempted.
     */
    public static class WeakLocationListener implements HomeSelectListener {
        public final WeakReference<SuggestionHelper> helperRef;
        public final WeakReference<View> viewRef;

        public WeakLocationListener(SuggestionHelper helper, View view) {
            helperRef = new WeakReference<>(helper);
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onLocationSelected(Location location, int column) {
            SuggestionHelper helper = helperRef.get();
            // The helper is called on the caller's thread; only re-enabling the view is posted to
            // the main thread. The search goes back to the request screen.
            if (helper != null) {
                helper.onLocationSelected(location, column);
                helper.components.getNavigator().navigateTo(helper.fragment, null, TalnolorBaseActivity.MODE_BACK);
            }
            AppUtils.runOnMainThread(new Runnable() {
                public void run() {
                    View view = viewRef.get();
                    if (view != null) {
                        view.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Ignores a null location; otherwise it renames the location to the nearby-stations string and
     * passes it with column 200 on the main thread.
     */
    public static class NearbyLocationListener implements HomeSelectListener {
        public final WeakReference<SuggestionHelper> helperRef;
        public final WeakReference<Context> contextRef;
        public final WeakReference<View> viewRef;

        public NearbyLocationListener(SuggestionHelper helper, View view, Context context) {
            helperRef = new WeakReference<>(helper);
            contextRef = new WeakReference<>(context);
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onLocationSelected(Location location, int column) {
            if (location != null && helperRef.get() != null && contextRef.get() != null) {
                AppUtils.runOnMainThread(new Runnable() {
                    public void run() {
                        // The references are read again inside the runnable because they may be
                        // cleared between posting and running.
                        SuggestionHelper helper = helperRef.get();
                        Context context = contextRef.get();
                        if (helper != null && context != null) {
                            location.setName(context.getString(R.string.haf_nearby_stations));
                            helper.onLocationSelected(location, 200);
                        }
                    }
                });
            }
            // The view is re-enabled whether or not a location arrived.
            AppUtils.runOnMainThread(new Runnable() {
                public void run() {
                    View view = viewRef.get();
                    if (view != null) {
                        view.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Decides whether a location change starts a search: MANUAL_ONLY never does, LOCATION_INPUT
     * does only for LAST_LOCATION, and other modes do for any source.
     */
    public class LocationRequestListener implements LocationChangeListener {

        public final WeakReference<Activity> activityRef;
        public final WeakReference<Navigator> configRef;

        public LocationRequestListener(Activity activity, Navigator config) {
            this.activityRef = new WeakReference<>(activity);
            this.configRef = new WeakReference<>(config);
        }

        @Override
        public void onLocationChanged(LocationSource solution) {
            MainConfig.SearchTriggerMode mode = AppConfig.instance.getSearchTrigger();
            if (mode == MainConfig.SearchTriggerMode.MANUAL_ONLY) {
                return;
            }
            if (mode == MainConfig.SearchTriggerMode.LOCATION_INPUT && solution != LocationSource.LAST_LOCATION) {
                return;
            }
            // A search also needs a start location in the request and a live activity and
            // navigator; it is started in online mode with this fragment as permission host.
            if (requestHolder.getValue().start != null) {
                Activity activity = activityRef.get();
                Navigator navigator = configRef.get();

                if (activity != null && navigator != null) {
                    startRequest(activity, navigator, StationTableRequestFragment.this, false, "departure");
                }
            }
        }
    }

}
