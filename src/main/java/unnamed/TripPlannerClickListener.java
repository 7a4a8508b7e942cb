/*
 * Handles clicks on the trip planner search screen, with kind choosing the action carried out on
 * the TripSearchScreen owner. Kind 0 opens a location search for the origin and kind 1 one for the
 * destination. Kind 2 sets the current position or asks for the location permission, and kind 3
 * resets the request state and refreshes the view model. Kind 4 sets the time to now, and kind 5
 * resets the request. Kinds 0 to 4 first send a tracking event.
 */
package unnamed;

import android.view.View;

import app.core.AppConfig;
import app.permission.LocationPermissionChecker;
import app.events.request.ConnectionRequestBase;
import app.connection.ConnectionRequest;
import app.events.request.LocationChangeListener.LocationSource;
import app.history.HistoryStore;
import app.request.input.datetime.DateTimeInput;
import app.datetime.LocationSearchFragment;
import app.tripplanner.search.ClearDataAction;
import app.tripplanner.search.TripSearchScreen;
import app.tripplanner.search.viewmodel.ConnectionRequestViewModel;
import app.tripplanner.search.model.RequestState;
import app.ui.base.BaseFragment;
import app.util.AppUtils;

import de.talnolor.common.R;
import de.talnolor.tracking.Webbug;

import kotlin.jvm.internal.Intrinsics;

public final class TripPlannerClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;


    public TripPlannerClickListener(final int kind, final Object owner) {
        this.kind = kind;
        this.owner = owner;
    }


    /**
     * Kind 0 is tested first and the rest through nested inequality checks; any kind outside 0..5
     * throws a NullPointerException.
     */
    @Override
    public final void onClick(final View view) {
        final int kind = this.kind;
        // Used only by the destination branch, where it stays null when there is no request or no
        // target, so the search field then starts with no text.
        String text = null;
        // Used only by the "now" branch, where the date-time input stays enabled unless a first
        // via is set.
        boolean enabled = true;
        if (kind == 0) {
            final TripSearchScreen tripSearch = (TripSearchScreen) this.owner;
            // A null owner raises a NullPointerException before any event is tracked.
            if (tripSearch == null) {
                throw null;
            }
            Webbug.trackEvent("tripplanner-origin-pressed");
            // The current request may be null, for example before one exists, and then the initial
            // text below is null.
            final ConnectionRequestBase connectionRequestBase = tripSearch.requestHolder.getValue();
            final HistoryStore routeOptions = tripSearch.routeOptions;
            final LocationSearchFragment.LocationSearchBuilder locationSearchBuilder = new LocationSearchFragment.LocationSearchBuilder(tripSearch.appContext, tripSearch.screen, routeOptions);
            // The origin search uses CODE_START and the destination search CODE_TARGET. Apart from
            // that, the startForResult calls in the two branches are the same.
            locationSearchBuilder.config.requestCode = HistoryStore.CODE_START;
            // Current position is offered unless REQUEST_START_CURRENT_POS is false. It offers
            // journeys nearby (a start on the current trip) only if REQUEST_START_CURRENT_TRIP is true.
            locationSearchBuilder.adapterOptions.nearbyEnabled = AppConfig.instance.getBoolean("REQUEST_START_CURRENT_POS", true);
            locationSearchBuilder.adapterOptions.showMapOptionFlag = true;
            locationSearchBuilder.adapterOptions.nearbyJourneyEnabled = AppConfig.instance.getBoolean("REQUEST_START_CURRENT_TRIP", false);
            // Prefills the search field with the current start's name, or null when there is no
            // request or it has no start.
            locationSearchBuilder.config.initialText = ((connectionRequestBase != null && connectionRequestBase.start != null) ? connectionRequestBase.start.getName() : null);
            locationSearchBuilder.config.hintText = tripSearch.appContext.getString(R.string.haf_hint_start);
            // Refine mode is turned on only when REQUEST_ALLOW_UNRESOLVED_INPUT is true, and it
            // defaults to false.
            if (AppConfig.instance.getBoolean("REQUEST_ALLOW_UNRESOLVED_INPUT", false)) {
                locationSearchBuilder.withRefine();
            }
            final BaseFragment stationSearch = locationSearchBuilder.build();
            // Throws if build() returned null, naming "stationSearch" in the message.
            Intrinsics.checkNotNullExpressionValue(stationSearch, "stationSearch");
            // The title uses the same string as the hint set on the config above.
            stationSearch.setTitleText(tripSearch.appContext.getString(R.string.haf_hint_start));
            tripSearch.viewNavigation.navigateTo(stationSearch, tripSearch.screen, 7);
            return;
        }
        if (kind != 1) {
            if (kind != 2) {
                if (kind != 3) {
                    if (kind != 4) {
                        if (kind != 5) {
                            // Reached by every kind other than 0..5.
                            throw null;
                        }
                        ((TripSearchScreen) this.owner).resetRequest();
                        return;
                    }
                    else {
                        final TripSearchScreen tripSearch = (TripSearchScreen) this.owner;
                        if (tripSearch == null) {
                            throw null;
                        }
                        Webbug.trackEvent("tripplanner-now-pressed");
                        // The location is cleared and the departure flag may change before
                        // updateView, so the view shows the new state.
                        tripSearch.dateTimePicker.setLocation(null);
                        // Turns departure mode on only when REQUEST_NOW_ENABLES_DEPARTURE is true,
                        // which is its default.
                        if (AppConfig.instance.getBoolean("REQUEST_NOW_ENABLES_DEPARTURE", true)) {
                            tripSearch.filterSelector.setDepartureEnabled(true);
                        }
                        tripSearch.dateTimePicker.updateView();
                        final DateTimeInput dateTimePicker = tripSearch.dateTimePicker;
                        final ConnectionRequest connectionRequest = tripSearch.requestHolder.getValue();
                        // A set first via disables the date-time input: with vias[0] non-null,
                        // enabled becomes false and setEnabled(false) is called. With no request
                        // or no first via it stays enabled.
                        if (connectionRequest != null && connectionRequest.vias[0] != null) {
                            enabled = false;
                        }
                        dateTimePicker.setEnabled(enabled);
                        // Afterwards the location listener is notified with LocationSource.ANY.
                        tripSearch.getLocationListener().onLocationChanged(LocationSource.ANY);
                        return;
                    }
                }
                else {
                    final TripSearchScreen tripSearch = (TripSearchScreen) this.owner;
                    if (tripSearch == null) {
                        throw null;
                    }
                    Webbug.trackEvent("tripplanner-switchdirections-pressed");
                    final ConnectionRequestViewModel connectionRequestViewModel = tripSearch.viewModel;
                    // The state goes back to DEFAULT first, then the start, destination and whole
                    // request are refreshed in that order.
                    connectionRequestViewModel.requestState.setValue(RequestState.DEFAULT);
                    connectionRequestViewModel.refreshStart();
                    connectionRequestViewModel.refreshDestination();
                    connectionRequestViewModel.refreshRequest();
                    final DateTimeInput dateTimePicker = tripSearch.dateTimePicker;
                    // The current time is passed through applySearchTimeMode and written back, so
                    // the picker holds the adjusted value.
                    dateTimePicker.setTime(AppUtils.applySearchTimeMode(dateTimePicker.getTime()));
                    // This branch uses LAST_LOCATION, while the "now" branch uses ANY.
                    tripSearch.getLocationListener().onLocationChanged(LocationSource.LAST_LOCATION);
                    return;
                }
            }
            else {
                final TripSearchScreen tripSearch = (TripSearchScreen) this.owner;
                if (tripSearch == null) {
                    throw null;
                }
                Webbug.trackEvent("tripplanner-currentposition-pressed");
                // The position is set only when every location permission is granted. Otherwise a
                // snackbar appears whose action is a ClearDataAction. CODE_START is the same code
                // the origin search uses.
                if (((LocationPermissionChecker) tripSearch.compactSupplier.getValue()).isAllGranted()) {
                    tripSearch.setCurrentPosition(HistoryStore.CODE_START);
                    return;
                }
                final String string = tripSearch.appContext.getString(R.string.haf_permission_location_snackbar);
                Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.stri\u2026ission_location_snackbar)");
                // The snackbar gets the message, an action label and a ClearDataAction built from
                // this screen.
                tripSearch.showSnackbar(string, tripSearch.appContext.getString(R.string.haf_permission_location_snackbar_action), new ClearDataAction(tripSearch));
                return;
            }
        }
        else {
            final TripSearchScreen tripSearch = (TripSearchScreen) this.owner;
            if (tripSearch == null) {
                throw null;
            }
            Webbug.trackEvent("tripplanner-destination-pressed");
            final ConnectionRequest connectionRequest = tripSearch.requestHolder.getValue();
            final HistoryStore routeOptions = tripSearch.routeOptions;
            // The builder gets the same context, screen and route options as in the origin branch,
            // but this branch leaves the nearby and nearby-journey options untouched.
            final LocationSearchFragment.LocationSearchBuilder locationSearchBuilder = new LocationSearchFragment.LocationSearchBuilder(tripSearch.appContext, tripSearch.screen, routeOptions);
            locationSearchBuilder.config.requestCode = HistoryStore.CODE_TARGET;
            // True only when a request exists and its first via is set; a null request gives
            // false.
            final boolean hasVia = (connectionRequest != null ? connectionRequest.vias[0] : null) != null;
            locationSearchBuilder.config.hasVia = hasVia;
            locationSearchBuilder.adapterOptions.showMapOptionFlag = true;
            if (connectionRequest != null && connectionRequest.target != null) {
                text = connectionRequest.target.getName();
            }
            locationSearchBuilder.config.initialText = text;
            locationSearchBuilder.config.hintText = tripSearch.appContext.getString(R.string.haf_hint_target);
            // Same flag and default as in the origin branch.
            if (AppConfig.instance.getBoolean("REQUEST_ALLOW_UNRESOLVED_INPUT", false)) {
                locationSearchBuilder.withRefine();
            }
            final BaseFragment stationSearch = locationSearchBuilder.build();
            Intrinsics.checkNotNullExpressionValue(stationSearch, "stationSearch");
            stationSearch.setTitleText(tripSearch.appContext.getString(R.string.haf_hint_target));
            // The same navigateTo arguments as the origin search, so only the request code, hint,
            // title, initial text and via flag differ between the two.
            tripSearch.viewNavigation.navigateTo(stationSearch, tripSearch.screen, 7);
            return;
        }
    }
}
