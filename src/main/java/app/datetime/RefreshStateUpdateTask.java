/*
 * Main-thread task that switches the nearby list between refreshing and idle. While refreshing,
 * the list's empty view is disabled. The spinner changes only when its state differs and the
 * fragment is still added, because getResources needs an attached fragment.
 */
package app.datetime;

import android.content.res.Resources;
import android.util.TypedValue;

public class RefreshStateUpdateTask implements Runnable {


    public final boolean refreshing;
    public final NearbyLocationsScreen screen;

    public RefreshStateUpdateTask(NearbyLocationsScreen fragment, boolean refreshing) {
        this.screen = fragment;
        this.refreshing = refreshing;
    }

    @Override
    public void run() {

        screen.resultList.setEmptyViewEnabled(!this.refreshing);

        if (screen.swipeRefreshLayout != null) {
            if (screen.swipeRefreshLayout.isRefreshing() != this.refreshing && screen.isAdded()) {
                Resources r = screen.getResources();

                final float offsetDp = 24f;
                // Converts 24dp to pixels for the spinner's end offset; at a display density of
                // 2.0 that gives 48px.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetDp, r.getDisplayMetrics());

                // move the progress indicator down by 24dp
                screen.swipeRefreshLayout.setProgressViewOffset(false, 0, px);

                // call the swipe layout to refresh
                screen.swipeRefreshLayout.setRefreshing(this.refreshing);
            }
        }
    }
}
