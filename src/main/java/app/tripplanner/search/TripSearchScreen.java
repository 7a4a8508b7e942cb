/*
 * Drives a trip search form on top of ConnectionSearch. The current ConnectionRequest lives in one
 * observable holder, and the history store, the combined date/time/departure picker (also used as
 * the filter selector) and the options screen all share it. Location changes reach
 * LocationUpdateListener, which starts the initial search once start and target are set, depending
 * on searchTrigger. Results return through ScreenRequestListener, which stores the request in
 * ConnectionRequestStore.INSTANCE and posts a ConnectionSearchRunnable to show them. Helper
 * methods copy a request into the inputs, reset its options or fill in the current position.
 */
package app.tripplanner.search;

import android.app.Activity;
import android.view.View;

import app.common.AppUtils;
import app.common.ViewUtilsKt;
import app.connection.ConnectionRequest;
import app.connection.ConnectionRequestStore;
import app.storage.profile.ProfileStore;
import app.connection.overview.ConnectionOverviewFragment;
import app.connection.overview.ProfileOptionsFragment;
import app.connection.search.ConnectionSearch;
import app.core.AppConfig;
import app.core.Navigator;
import app.events.request.LocationChangeListener;
import app.events.request.ObservableState;
import app.core.position.request.RequestFactory;
import app.permission.LocationPermissionChecker;
import app.permission.PermissionHost;
import app.request.input.CombinedDateTimeDeparture;
import app.request.input.combined.CombinedDateTimeDepartureBuilder;
import app.request.input.datetime.DateTimeHolder;
import app.request.input.datetime.DateTimeInput;
import app.request.input.filter.FilterSelector;
import app.history.HistoryStore;
import app.tripplanner.search.viewmodel.ConnectionRequestViewModel;
import app.ui.base.BaseFragment;

import de.talnolor.app.MainConfig;
import de.talnolor.data.Location;
import de.talnolor.tracking.Webbug;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.core.TalnolorBaseActivity;

public final class TripSearchScreen extends ConnectionSearch {

    /**
     * Lazy LocationPermissionChecker built by CompactDialogSupplier; it is read only in
     * updateCurrentPosition.
     */
    public final Lazy compactSupplier;
    public final boolean compactStyle;
    public final BaseFragment screen;
    /**
     * Single request state shared with HistoryStore, the picker, the options screen and the
     * location listener.
     */
    public final ObservableState<ConnectionRequest> requestHolder;
    /**
     * Null sends results to a new planner; non-null embeds them in this fragment (see
     * ConnectionSearchRunnable). It is mutable and assigned from outside.
     */
    public ConnectionOverviewFragment overviewFragment;
    public final DateTimeInput dateTimePicker;
    public final FilterSelector filterSelector;
    /**
     * Despite its name, this lazily holds the LocationUpdateListener built by ListenerFactory,
     * which getLocationListener returns.
     */
    public final Lazy sortModeProvider;
    /**
     * Holds start and target through setLocation, plus the sortMode read by DefaultIndexSupplier
     * and written by setSortMode.
     */
    public final HistoryStore routeOptions;
    /**
     * Mutable and read at event time by the location listener and ApplyParamsAction, so changes
     * take effect on the next event.
     */
    public MainConfig.SearchTriggerMode searchTrigger;
    public final ConnectionRequestViewModel viewModel;


    public TripSearchScreen(ConnectionRequestViewModel viewModel,
                            BaseFragment screen,
                            MainConfig.SearchTriggerMode searchTrigger,
                            Activity activity,
                            Navigator viewNavigation,
                            PermissionHost permissionRequestHandler,
                            ObservableState<ConnectionRequest> requestHolder,
                            int mask) {
        super(activity, viewNavigation, permissionRequestHandler);

        // Bit 0x40 of mask replaces the passed holder with ConnectionRequestStore.INSTANCE. The
        // secondary constructor passes 64 with a null holder.
        ObservableState<ConnectionRequest> defaultHolder =
                (mask & 0x40) != 0 ? ConnectionRequestStore.INSTANCE : requestHolder;

        // The checks run after the 0x40 default is applied; with the bit clear, a null holder
        // fails here.
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        Intrinsics.checkNotNullParameter(screen, "screen");
        Intrinsics.checkNotNullParameter(searchTrigger, "searchTrigger");
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(viewNavigation, "viewNavigation");
        Intrinsics.checkNotNullParameter(permissionRequestHandler, "permissionRequestHandler");
        Intrinsics.checkNotNullParameter(defaultHolder, "requestHolder");

        this.viewModel = viewModel;
        this.screen = screen;
        this.searchTrigger = searchTrigger;
        this.requestHolder = defaultHolder;
        // Read once from configuration, defaulting to false, and handed to the picker builder
        // below.
        this.compactStyle = AppConfig.instance.getBoolean("REQUEST_COMPACT_STYLE", false);
        this.compactSupplier = app.util.AppUtils.lazyValue(new CompactDialogSupplier(this));

        // Must be assigned before HistoryStore is built, because getLocationListener is called for
        // its arguments and would otherwise read a null field.
        this.sortModeProvider = app.util.AppUtils.lazyValue(new ListenerFactory(this));

        HistoryStore store =
                new HistoryStore(activity, viewNavigation, this.screen, this.requestHolder, this.getLocationListener());
        this.routeOptions = store;
        CombinedDateTimeDepartureBuilder combinedDateTimePickerBuilder =
                new CombinedDateTimeDepartureBuilder(activity, viewNavigation);
        combinedDateTimePickerBuilder.screen = this.screen;
        ConnectionRequestViewModel model = this.viewModel;
        combinedDateTimePickerBuilder.dateTimeModel = model;
        // The same view model serves as both the date/time model and the departure model.
        combinedDateTimePickerBuilder.departureModel = model;
        combinedDateTimePickerBuilder.locationListener = this.getLocationListener();
        combinedDateTimePickerBuilder.compactStyle = this.compactStyle;
        combinedDateTimePickerBuilder.requestHolder = this.requestHolder;
        CombinedDateTimeDeparture dateTimePicker = new CombinedDateTimeDeparture(combinedDateTimePickerBuilder, null);
        Intrinsics.checkNotNullExpressionValue(
                dateTimePicker, "CombinedDateTimeDepartur\u2026le)\n            .create()");
        this.dateTimePicker = dateTimePicker;
        // The picker is also used as the filter selector, so this cast requires it to implement
        // FilterSelector.
        this.filterSelector = (FilterSelector) this.dateTimePicker;

        // The supplier reads routeOptions.sortMode only when invoked, and routeOptions is already
        // assigned by this point.
        this.viewModel.defaultIndexSupplier = new DefaultIndexSupplier(this);

    }

    public TripSearchScreen(ConnectionRequestViewModel viewModel,
                            BaseFragment screen,
                            MainConfig.SearchTriggerMode searchTrigger,
                            Activity activity,
                            Navigator viewNavigation,
                            PermissionHost permissionRequestHandler) {
        // Passing null with mask 64 makes the primary constructor use
        // ConnectionRequestStore.INSTANCE as the holder.
        this(viewModel, screen, searchTrigger, activity, viewNavigation, permissionRequestHandler, null, 64);
    }

   @Override
    public void onSearchFinished(boolean success) {
         // The null token removes every pending callback and message from mainHandler before the
         // result is posted to the view model.
         this.mainHandler.removeCallbacksAndMessages(null);
         this.viewModel.searchFinished.postValue(success);
       }

   /**
    * Navigates to the options screen.
    */
    public final void openOptions() {
        Webbug.trackEvent("tripplanner-options-pressed");
       ProfileOptionsFragment options = new ProfileOptionsFragment(
                         screen, this.requestHolder, this.getLocationListener(), null);

       // The options screen shares this request holder and location listener, so edits made there
       // land in the same request.
       options.profileEnabled = true;
       viewNavigation.navigateTo(options, this.screen, TalnolorBaseActivity.MODE_FORWARD);
       }

    /**
     * With profiles enabled, the current profile is cleared first. The request is then rebuilt
     * from start, target, requestTime and searchMode only, so every other option takes whatever
     * the four-argument constructor sets.
     */
    public final void resetRequest() {
        MainConfig mainConfig = MainConfig.instance2;
        Intrinsics.checkNotNullExpressionValue(mainConfig, "MainConfig.getInstance()");
        if (mainConfig.isConnOptionsProfilesEnabled()) {
            ProfileStore scrape = app.util.AppUtils.getProfileStore();
            Intrinsics.checkNotNullExpressionValue(scrape, "ProfileStorage.getRepository()");
           scrape.setCurrentProfile(null);
        }

        // The holder's value is dereferenced without a null check.
        ConnectionRequest activeRequest = this.requestHolder.getValue();
        ConnectionRequest clearedRequest =
                new ConnectionRequest(activeRequest.start, activeRequest.target,
                        activeRequest.requestTime, activeRequest.searchMode);

        this.requestHolder.setValue(clearedRequest);
    }

    /**
     * Applies a given ConnectionRequest
     */
    public final void applyRequest(ConnectionRequest request) {
        // 100 marks the start and 200 the target, as updateCurrentPosition also uses them. The
        // holder is set last, after the locations, filters and time are updated.
        this.routeOptions.setLocation(request.start, 100);
        this.routeOptions.setLocation(request.target, 200);
        this.filterSelector.refresh(true);
        this.dateTimePicker.setTime(request.requestTime);
        this.requestHolder.setValue(request);
    }

    /**
     * type is 100 for start or 200 for target. The time is passed through applySearchTimeMode, and
     * a fresh position request is sent to the location service.
     */
    public final void setCurrentPosition(int type) {
        Location currentLocation = app.util.AppUtils.currentLocation(this.appContext);
        this.routeOptions.setLocation(currentLocation, type);
        DateTimeHolder dateTimePicker = this.dateTimePicker;
        dateTimePicker.setTime(app.util.AppUtils.applySearchTimeMode(dateTimePicker.getTime()));
        app.util.AppUtils.getLocationService(this.appContext).requestLocation(RequestFactory.create());
    }

    public final void updateCurrentPosition() {
        // Nothing happens unless all checked permissions are granted and GPS is enabled.
        if (((LocationPermissionChecker) this.compactSupplier.getValue()).isAllGranted()
                && AppUtils.isGpsEnabled(this.appContext)) {
            ConnectionRequest request = this.requestHolder.getValue();
            MainConfig mainConfig = MainConfig.instance2;
            Intrinsics.checkNotNullExpressionValue(mainConfig, "MainConfig.getInstance()");
            // With ON_DEMAND and both ends empty, the start gets the current position; otherwise
            // the start is refilled only when its type is 98. The target is checked independently,
            // so both can be refilled in one call.
            if (mainConfig.getRequestInitCurrentPosMode() == MainConfig.RequestInitCurrentPosMode.ON_DEMAND
                    && request.start == null && request.target == null) {
                setCurrentPosition(100);
            } else {
                Location location = request.start;
                if (location != null && location.getType() == 98) {
                    setCurrentPosition(100);
                }
            }
            Location location2 = request.target;
            if (location2 != null && location2.getType() == 98) {
                setCurrentPosition(200);
            }
        }
    }

    public final void setSortMode(Integer mode) {
        // null and -1 are ignored, keeping the previous mode; for example, setSortMode(2) stores
        // 2.
        if (mode != null && mode != -1) {
            this.routeOptions.sortMode = mode;
        }
    }

    public final void showSnackbar(String message, String actionText, Function0<Unit> action) {
        View rootView;
        View currentView;
        View view = this.screen.getView();
        // If the screen has no view, or the root lacks the looked-up view, the snackbar is
        // silently skipped.
        if (view != null && (rootView = view.getRootView()) != null && (currentView = rootView.findViewById(16908290)) != null) {
            ViewUtilsKt.createSnackbar(currentView, message, -1).setAction(actionText, new ActionClickListener(actionText, action)).show();
        }
    }

    public final void triggerInitialRequest(boolean manuallySelected) {
        Webbug.trackEvent("tripplanner-request-triggered", new Webbug.KeyValue("type", "initial"));
        ConnectionRequest requestParams = this.requestHolder.getValue();
        // Each search gets a new ScreenRequestListener and the holder's current request.
        startSearch(this.screen, requestParams, manuallySelected, new ScreenRequestListener());
    }

    public final void resetFilters() {
        // filterSelector and dateTimePicker reference the same object, so both resets act on the
        // combined picker.
        this.filterSelector.reset();
        this.dateTimePicker.reset();
    }

    public final LocationUpdateListener getLocationListener() {
        // The first call creates the listener through ListenerFactory.
        return (TripSearchScreen.LocationUpdateListener) this.sortModeProvider.getValue();
    }

    public final class LocationUpdateListener implements LocationChangeListener {

        /**
         * Triggers the initial search once start and target are set, depending on the search trigger mode.
         */
        @Override
        public void onLocationChanged(LocationChangeListener.LocationSource param) {
            Intrinsics.checkNotNullParameter(param, "param");
            // MANUAL_ONLY never searches, LOCATION_INPUT searches only for LAST_LOCATION, and
            // other modes search for any source. Example: LOCATION_INPUT with source ANY does
            // nothing.
            MainConfig.SearchTriggerMode trigger = searchTrigger;
            if (trigger != MainConfig.SearchTriggerMode.MANUAL_ONLY && (trigger != MainConfig.SearchTriggerMode.LOCATION_INPUT || param == LocationChangeListener.LocationSource.LAST_LOCATION)) {
                ConnectionRequest requestParams = requestHolder.getValue();
                Location location = requestParams.start;
                if (location != null) {
                    if (requestParams.target != null) {
                        // A start of type 98 skips the search while
                        // REQUEST_RESOLVE_CURRENT_POS_INSTANTLY is true, its default.
                        if (location.getType() != 98 || !AppConfig.instance.getBoolean("REQUEST_RESOLVE_CURRENT_POS_INSTANTLY", true)) {
                            triggerInitialRequest(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the results of a connection search.
     */
    public final class ScreenRequestListener implements ConnectionSearch.RequestCallback {

        public ScreenRequestListener() {
        }

        @Override
        public void onSucceeded(ConnectionRequest requestParams, boolean manuallySelected) {
            Intrinsics.checkNotNullParameter(requestParams, "requestParams");
            // The store update is handed to runOnMainThread before the runnable that displays the
            // results.
            AppUtils.runOnMainThread(() -> ConnectionRequestStore.INSTANCE.setValue(requestParams));
            AppUtils.runOnMainThread(new ConnectionSearchRunnable(
                    TripSearchScreen.this, requestParams, manuallySelected));
        }

        @Override
        public void onFailed(ConnectionRequest requestParams, String str) {
            Intrinsics.checkNotNullParameter(requestParams, "requestParams");
            // A failed search still stores its request; a toast appears only when a message is
            // supplied.
            AppUtils.runOnMainThread(() -> ConnectionRequestStore.INSTANCE.setValue(requestParams));
            if (str != null) {
                ViewUtilsKt.showToastOnUiThread(TripSearchScreen.this.appContext, str, 1);
            }
        }
    }
}
