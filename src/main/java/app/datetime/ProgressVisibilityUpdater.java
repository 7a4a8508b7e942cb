package app.datetime;

import app.common.ViewUtilsKt;

/**
 * Runs on the main thread; every caller posts it through AppUtils.runOnMainThread. After run,
 * exactly one of the two views is visible.
 */
public class ProgressVisibilityUpdater implements Runnable {
    /**
     * Screen where to alter visibility
     */
    public final NearbyLocationsScreen screen;
    /**
     * When this is true, the permission message is shown and the list is hidden.
     */
    public final boolean showProgress;

    public ProgressVisibilityUpdater(NearbyLocationsScreen fragment, boolean showProgress) {
        this.screen = fragment;
        this.showProgress = showProgress;
    }

    @Override
    public void run() {
        ViewUtilsKt.setVisibleSimple(screen.permissionMessageView, showProgress);
        ViewUtilsKt.setVisibleSimple(screen.swipeRefreshLayout, !showProgress);
    }
}
