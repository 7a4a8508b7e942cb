/*
 * Map screen for trip planning that adds a trip search button and a flyout hosting the search
 * header. The header view model and TripSearchScreen are built by HeaderInitRunnable once the
 * screen is attached. Both are read back through checks that throw an uninitialized-property error
 * if they are still null. Opening the planner flyout fades the button out, then builds a
 * MapPlannerFlyout after a short delay; a callback given to that flyout, or showing any other
 * flyout, fades the button back in. applyConfiguration passes sort mode and pending requests to
 * the search screen, then focuses a location or applies map options.
 */
package app.map.listeners;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.common.ViewUtilsKt;
import app.connection.search.Configurable;
import app.core.AppComponents;
import app.map.api.MapOptions;
import app.map.flyout.MapFlyoutProvider;
import app.map.flyout.MapPlannerFlyout;
import app.search.RequestType;
import app.search.SearchRequest;
import app.tripplanner.search.TripSearchScreen;
import app.tripplanner.search.viewmodel.ConnectionRequestViewModel;
import app.ui.base.BaseFragment;

import de.talnolor.maps.flyout.Flyout;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.tracking.Webbug;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class MapPlannerScreen extends BasicMapScreen implements Configurable {

    /**
     * Null until HeaderInitRunnable runs after attachment; readers throw if they find it null.
     */
    public ConnectionRequestViewModel headerViewModel;
    /**
     * Set together with headerViewModel by HeaderInitRunnable; read through getRequestActions or
     * with an explicit null check.
     */
    public TripSearchScreen requestActions;
    /**
     * Looked up in onCreateView; it stays null before that or when the layout has no such view, so
     * every use checks for null.
     */
    public View tripSearchButton;

    public MapPlannerScreen(AppComponents appComponents, String str, BaseFragment baseFragment, int flags) {
        // Bit 2 of flags selects the screen name "planner"; otherwise null is passed.
        super((flags & 2) != 0 ? "planner" : null, appComponents, null);
        Intrinsics.checkNotNullParameter(appComponents, "talnolorContext");
        // Header setup needs a context and an activity, so it is queued to run once attached
        // rather than run here.
        runWhenAttached(new HeaderInitRunnable(this));
    }

    /**
     * Fails with an uninitialized-property error instead of returning null, so callers must run
     * after HeaderInitRunnable.
     */
    public static final TripSearchScreen getRequestActions(MapPlannerScreen mapPlannerScreen) {
        TripSearchScreen tripSearchScreen = mapPlannerScreen.requestActions;
        if (tripSearchScreen != null) {
            return tripSearchScreen;
        }
        Intrinsics.throwUninitializedPropertyAccessException("requestActions");
        throw null;
    }

    /**
     * Fades the button out at once, then after 130 ms opens a MapPlannerFlyout. The given action,
     * which may be null, runs when the flyout fires its onFlyoutCallback.
     */
    public final void hideButtonThen(final Function0<Unit> function0) {
        View view = this.tripSearchButton;
        if (view != null) {
            ViewUtilsKt.animateAlpha(view, false);
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                MapPlannerScreen screen = MapPlannerScreen.this;
                // The 130 ms delay can outlast the screen's attachment; without a context no
                // flyout is built.
                if (screen.getContext() == null) {
                    return;
                }
                Context requireContext = screen.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                ConnectionRequestViewModel viewModel = screen.headerViewModel;
                if (viewModel != null) {
                    TripSearchScreen requestActions = screen.requestActions;
                    if (requestActions != null) {
                        // The last argument fades the button back in 150 ms after it is invoked,
                        // and only if the button is still fully transparent.
                        final MapPlannerFlyout mapPlannerFlyout = new MapPlannerFlyout(requireContext, viewModel, requestActions, new Function0<Unit>() {
                            public final Unit invoke() {
                                View button = MapPlannerScreen.this.tripSearchButton;
                                if (button != null) {
                                    button.postDelayed(new FadeInRunnable(button), 150);
                                }
                                return Unit.INSTANCE;
                            }
                        });
                        mapPlannerFlyout.onFlyoutCallback = new Function0<Unit>() {
                            public final Unit invoke() {
                                // The callback clears itself before running the caller's action,
                                // so a later trigger on this flyout finds no callback and the
                                // action runs at most once.
                                mapPlannerFlyout.onFlyoutCallback = null;
                                Function0 callback = function0;
                                if (callback != null) {
                                    Unit unit = (Unit) callback.invoke();
                                }
                                return Unit.INSTANCE;
                            }
                        };
                        MapPlannerScreen.this.showFlyout(mapPlannerFlyout, true);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("requestActions");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("headerViewModel");
                throw null;
            }
        }, 130);
    }

    /**
     * Opens the planner flyout with no follow-up action, deferred until attached; the button is
     * faded out on the way.
     */
    public final void showTripSearchButton() {
        runWhenAttached(new Runnable() {
            @Override
            public final void run() {
                MapPlannerScreen.this.hideButtonThen(null);
            }
        });
    }

    @Override
    public SearchRequest getTutorial() {
        return new SearchRequest(RequestType.CONNECTION_REQUEST);
    }

    @Override
    public void showActionMenu() {
        Webbug.trackEvent("show-mapplanner-pressed");
        // The action menu for this screen is the planner flyout rather than a separate menu.
        showTripSearchButton();
    }

    @Override
    public void setupResumedState() {
        super.setupResumedState();
        Webbug.trackScreen(requireActivity(), "mapplanner");
    }

    @Override
    public void showFlyout(MapFlyoutProvider mapFlyoutProvider, boolean animate) {
        super.showFlyout(mapFlyoutProvider, animate);
        // Any non-planner flyout brings the button back after 150 ms. Showing the planner flyout
        // leaves it hidden, and a null provider changes nothing here.
        if (mapFlyoutProvider != null && !(mapFlyoutProvider instanceof MapPlannerFlyout)) {
            View view = this.tripSearchButton;
            if (view != null) {
                view.postDelayed(new FadeInRunnable(view), 150);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        if (onCreateView != null) {
            View findViewById = onCreateView.findViewById(de.talnolor.common.R.id.button_map_trip_search);
            this.tripSearchButton = findViewById;
            if (findViewById != null) {
                Flyout flyout2 = this.flyout;
                // The button starts opaque unless a flyout exists, is not CLOSED and has a
                // MapPlannerFlyout active. For example, a view recreated while the planner flyout
                // is open gets alpha 0, while a null flyout gets alpha 1.
                findViewById.setAlpha(((flyout2 != null ? flyout2.getState() : null) == Flyout.FlyoutState.CLOSED) || !((flyout2 != null ? flyout2.getActiveProvider() : null) instanceof MapPlannerFlyout) ? ((float) 1) : ((float) 0));
            }
        }
        return onCreateView;
    }

    @Override
    public void applyConfiguration(final Configurable.Configuration configuration) {
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        // The search screen exists only once attached, so sort mode and any pending request are
        // applied in a deferred runnable, while the location and options below are handled
        // immediately.
        runWhenAttached(new Runnable() {
            @Override
            public final void run() {
                MapPlannerScreen.getRequestActions(MapPlannerScreen.this).setSortMode(configuration.getSortMode());
                // A pending request opens the planner flyout first. The initial request is
                // triggered only when that flyout fires its callback, with shouldTriggerRequest as
                // the argument.
                if (configuration.isRequestPending()) {
                    MapPlannerScreen.this.hideButtonThen(new TriggerRequestAction());
                }
            }

            public final class TriggerRequestAction extends Lambda<Unit> implements Function0<Unit> {
                public final Unit invoke() {
                    MapPlannerScreen.getRequestActions(MapPlannerScreen.this).triggerInitialRequest(configuration.shouldTriggerRequest());
                    return Unit.INSTANCE;
                }

                public TriggerRequestAction() {
                    super(0);
                }
            }
        });
        // A location takes precedence: it is selected, zoomed if shouldZoom says so, and trip
        // search visibility and map options are then ignored.
        if (configuration.getLocation() != null) {
            selectLocationWithZoom(configuration.getLocation(), true, configuration.shouldZoom());
            return;
        }
        Boolean tripSearchVisible = configuration.getTripSearchVisible();
        // Skipped while a request is pending, because the deferred runnable above already opens
        // the flyout for it.
        if (tripSearchVisible != null && tripSearchVisible.booleanValue() && !configuration.isRequestPending()) {
            showTripSearchButton();
        }
        MapOptions mapOptions = configuration.getMapOptions();
        if (mapOptions != null) {
            // Reached only when no location was given; the options are applied even if the trip
            // search was shown just before.
            applyMapRequest(mapOptions);
        }
    }

    @Override
    public String getScreenName() {
        return "connection";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
