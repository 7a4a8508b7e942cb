/*
 * Shows or hides the global loading indicator of the results screen when run. The indicator is
 * visible only while searchPaused is true, a grouped search exists and the
 * CONNECTION_GROUPS_SHOW_GLOBAL_PROGRESS setting, which defaults to true, is on.
 */
package app.connection.overview;

import app.common.ViewUtilsKt;
import app.core.AppConfig;

public class GlobalProgressUpdater implements Runnable {

    public final ConnectionResultsFragment fragment;

    public GlobalProgressUpdater(ConnectionResultsFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        boolean showProgress = true;
        // Without a root view, only restoreLoadingState is set.
        if (this.fragment.rootView == null) {
            // restoreLoadingState is not cleared on the other path here; LoadingStateUpdater does
            // that.
            this.fragment.restoreLoadingState = true;
            return;
        }
        ConnectionResultsFragment connectionOverviewFragment2 = this.fragment;

        if (!connectionOverviewFragment2.searchPaused || connectionOverviewFragment2.groupedSearch == null || !AppConfig.instance.getBoolean("CONNECTION_GROUPS_SHOW_GLOBAL_PROGRESS", true)) {
            showProgress = false;
        }
        ViewUtilsKt.setVisibleSimple(connectionOverviewFragment2.loadingProgress, showProgress);
    }
}
