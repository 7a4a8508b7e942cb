/*
 * Runs on the main thread after a successful search and picks one of two paths depending on
 * whether the planner has an overview fragment. Without one, it builds a new planner through
 * AppUtils.createPlanner, feeds it the request and navigates forward to it. With one, it builds a
 * ConnectionResultsFragment, loads the request into it, swaps it into the overview's bottom
 * container, relinks parent and child, and then navigates back to the planner's screen.
 */
package app.tripplanner.search;

import android.view.View;

import app.connection.ConnectionRequest;
import app.connection.overview.ConnectionOverviewFragment;
import app.connection.overview.ConnectionResultsFragment;
import app.connection.overview.ListenerHolder;
import app.connection.overview.SelectionListener;
import app.core.HomeSettings;
import app.ui.base.BaseFragment;
import app.util.AppUtils;

import de.talnolor.common.R;

import androidx.fragment.app.FragmentTransaction;

import kotlin.jvm.internal.Intrinsics;
import app.core.TalnolorBaseActivity;

/**
 * Shows the result of a connection search, either in a new planner screen or in the bottom
 * screen of the current overview fragment.
 */
public final class ConnectionSearchRunnable implements Runnable {
    /**
     * Carries manuallySelected from ScreenRequestListener: true routes the request through
     * onSelected, false through onUpdated or postSearchResult.
     */
    public final boolean useSearchable;
    public final TripSearchScreen planner;
    public final ConnectionRequest requestParams;

    public ConnectionSearchRunnable(TripSearchScreen tripSearchScreen, ConnectionRequest connectionRequest, boolean z) {

        this.planner = tripSearchScreen;
        this.requestParams = connectionRequest;
        this.useSearchable = z;
    }

    @Override
    public final void run() {
        TripSearchScreen planner = this.planner;
        // A null overviewFragment means the results open in a separate planner; the early return
        // below keeps the embedded path from running too.
        if (planner.overviewFragment == null) {
            ListenerHolder holder = AppUtils.createPlanner(planner.screen, null);
            Intrinsics.checkNotNullExpressionValue(holder, "holder");
            SelectionListener<ConnectionRequest> searchable = holder.listener;
            Intrinsics.checkNotNullExpressionValue(searchable, "holder.searchable");
            ConnectionRequest request = this.requestParams;
            if (this.useSearchable) {
                searchable.onSelected(request);
            } else {
                searchable.onUpdated(request);
            }
            this.planner.viewNavigation.navigateTo(holder.provider, this.planner.screen, TalnolorBaseActivity.MODE_FORWARD);
            return;
        }


        // The globally selected group, if any, becomes the results fragment's group filter.
        HomeSettings settings = HomeSettings.getInstance();
        Intrinsics.checkNotNullExpressionValue(settings, "Settings.getInstance()");
        String group = settings.selectedGroupId;
        BaseFragment screen = this.planner.screen;
        ConnectionResultsFragment overview = new ConnectionResultsFragment(screen, null, false);
        if (group != null) {
            // The filter is applied through runWhenAttached because the fragment was only just
            // constructed; a null group leaves the fragment's default filter in place.
            overview.runWhenAttached(() -> overview.setGroupFilter(group));
        }
        Intrinsics.checkNotNullExpressionValue(overview, "OverviewScreenFactory.cr\u2026setSelectedGroup(group) }");

        boolean useSearch = this.useSearchable;
        ConnectionRequest request = this.requestParams;
        if (useSearch) {
            overview.onSelected(request);
        } else {
            overview.postSearchResult(request);
        }

        // The flag is set, and a header view that already exists is hidden as well;
        // connectionListHeader can be null, hence the check.
        overview.hideListHeader = true;
        View view = overview.connectionListHeader;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        ConnectionOverviewFragment overviewFragment = this.planner.overviewFragment;
        if (overviewFragment != null) {
            // The transaction runs only while the overview has a view. disallowAddToBackStack
            // keeps the swap off the back stack, and commitAllowingStateLoss avoids the exception
            // that commit() throws after state has been saved. The bookkeeping below runs either
            // way.
            if (overviewFragment.getView() != null) {
                androidx.fragment.app.FragmentManager childFragmentManager = overviewFragment.getChildFragmentManager();
                FragmentTransaction transaction = childFragmentManager.beginTransaction();
                transaction.disallowAddToBackStack();
                transaction.replace(R.id.uplanner_bottom_screen, overview);
                transaction.commitAllowingStateLoss();
            }
            // The previous content screen is unlinked in both directions so that only the new
            // results fragment stays registered as a child.
            BaseFragment previous = overviewFragment.contentScreen;
            if (previous != null) {
                overviewFragment.childFragments.remove(previous);
                previous.parent = null;
            }
            overviewFragment.childFragments.add(overview);
            overview.parent = overviewFragment;
            overviewFragment.contentScreen = overview;
            // Binding and showing the overlay come after contentScreen is set, so both act on the
            // new fragment.
            overviewFragment.bindViewModel(overview);
            overviewFragment.showOverlay();
        }
        // Navigates back to the planner screen with MODE_BACK, so the embedded results become
        // visible.
        this.planner.viewNavigation.navigateTo(this.planner.screen, null, TalnolorBaseActivity.MODE_BACK);
    }
}
