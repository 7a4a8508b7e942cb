/*
 * Deferred setup for a MapPlannerScreen's trip search header. It first builds a connection request
 * view model from the screen's context. It then builds a TripSearchScreen from that model, the
 * configured search trigger, the activity and the navigator. Finally it offsets the map by the
 * search screen's route options view. It must run only once the screen is attached, since
 * requireContext and requireActivity throw otherwise; MapPlannerScreen queues it through
 * runWhenAttached.
 */
package app.map.listeners;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.core.Navigator;
import app.tripplanner.search.TripSearchScreen;
import app.tripplanner.search.viewmodel.ConnectionRequestViewModel;

import de.talnolor.app.MainConfig;

import kotlin.jvm.internal.Intrinsics;

public final class HeaderInitRunnable implements Runnable {

    public final MapPlannerScreen screen;

    @Override
    public final void run() {
        MapPlannerScreen fragment = this.screen;
        Context requireContext = fragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        // The model is stored on the screen first because the block below reads it back from the
        // field and hands it to the TripSearchScreen.
        fragment.headerViewModel = new ConnectionRequestViewModel(requireContext, null, 2);
        MapPlannerScreen fragment2 = this.screen;
        ConnectionRequestViewModel viewModel = fragment2.headerViewModel;
        if (viewModel != null) {
            MainConfig mainConfig = MainConfig.instance;
            Intrinsics.checkNotNullExpressionValue(mainConfig, "MainConfig.getInstance()");
            MainConfig.SearchTriggerMode searchTrigger = mainConfig.getSearchTrigger();
            Intrinsics.checkNotNullExpressionValue(searchTrigger, "MainConfig.getInstance().searchTrigger");
            FragmentActivity requireActivity = this.screen.requireActivity();
            Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
            Navigator navigator = this.screen.getNavigator();
            Intrinsics.checkNotNullExpressionValue(navigator, "provideTalnolorViewNavigation()");
            MapPlannerScreen fragment3 = this.screen;
            fragment2.requestActions = new TripSearchScreen(viewModel, fragment2, searchTrigger, requireActivity, navigator, fragment3, null, 64);
            MapPlannerScreen fragment4 = this.screen;
            // getRequestActions throws when requestActions is unset, but it was assigned just
            // above, so this passes the route options view with the offsets 100 and 200.
            fragment4.setMapOffset(MapPlannerScreen.getRequestActions(fragment4).routeOptions, 100, 200);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("headerViewModel");
        throw null;
    }

    public HeaderInitRunnable(MapPlannerScreen mapPlannerScreen) {
        this.screen = mapPlannerScreen;
    }
}
