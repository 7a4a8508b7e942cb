/*
 * Applies a loading or idle state to the results screen's widgets when run. While loading,
 * refresh, earlier and later controls are disabled and the matrix shows loading; the
 * offline-search button appears only during a SEARCH action whose offline loader is active and not
 * cancelled. It then works out whether the reminder controls are usable and posts a
 * ConnectionViewUpdater with visible false to the main thread, so the rest of the screen is
 * recomputed without touching the header, description or legend.
 */
package app.connection.overview;

import android.view.View;

import app.common.AppUtils;
import app.connection.ConnectionListener;
import app.push.subscription.ConnectionList;

public class LoadingStateUpdater implements Runnable {
    public final ConnectionResultsFragment fragment;

    public final boolean loading;

    public final ConnectionListener.ConnectionAction searchMode;

    public LoadingStateUpdater(ConnectionResultsFragment fragment, boolean loading, ConnectionListener.ConnectionAction connectionAction) {

        this.fragment = fragment;
        this.loading = loading;
        this.searchMode = connectionAction;
    }

    @Override
    public void run() {
        boolean enableReminder = true;
        // Without a root view no widget is touched. Only restoreLoadingState is set.
        if (this.fragment.rootView == null) {
            this.fragment.restoreLoadingState = true;
            return;
        }
        ConnectionResultsFragment connectionOverviewFragment2 = this.fragment;
        // Cleared here because the views are present and the state is applied now.
        connectionOverviewFragment2.restoreLoadingState = false;
        if (connectionOverviewFragment2.refreshAction != null) {
            connectionOverviewFragment2.refreshAction.setEnabled(!this.loading);
        }
        if (connectionOverviewFragment2.swipeRefresh != null) {
            // The spinner follows the fragment's searching flag, not the loading argument.
            connectionOverviewFragment2.swipeRefresh.setRefreshing(connectionOverviewFragment2.searching);
        }
        if (connectionOverviewFragment2.matrixView != null) {
            connectionOverviewFragment2.matrixView.setLoading(this.loading);
        }
        if (connectionOverviewFragment2.searchOfflineButton != null) {
            connectionOverviewFragment2.searchOfflineButton.setVisibility(this.loading && (connectionOverviewFragment2.getOfflineLoader() != null && !connectionOverviewFragment2.getOfflineLoader().isCancelled() && connectionOverviewFragment2.getOfflineLoader().isActive() && this.searchMode == ConnectionListener.ConnectionAction.SEARCH) ? View.VISIBLE : View.GONE);
        }
        if (connectionOverviewFragment2.earlierButton != null) {
            connectionOverviewFragment2.earlierButton.setEnabled(!this.loading);
        }
        if (connectionOverviewFragment2.laterButton != null) {
            connectionOverviewFragment2.laterButton.setEnabled(!this.loading);
        }
        ConnectionList connectionList = connectionOverviewFragment2.connections;
        // Reminder controls are enabled only when not loading and the list holds at least one
        // connection; for example, an empty result leaves them disabled.
        if (this.loading || connectionList == null || connectionList.getCount() <= 0) {
            enableReminder = false;
        }
        if (this.fragment.pushIntervalButton != null && this.fragment.shouldShowIntervalButton()) {
            this.fragment.pushIntervalButton.setEnabled(enableReminder);
        }
        // overlayVisible is updated even when the interval button is absent or not shown.
        this.fragment.overlayVisible.setValue(enableReminder);
        if (this.fragment.rootView != null) {
            AppUtils.runOnMainThread(new ConnectionViewUpdater(this.fragment, false));
        }
    }

}
