/*
 * Starts a new search from the results screen. It schedules the list scroll for a SEARCH action,
 * then clears the product filter on the planner's request on a new background thread and posts the
 * search result from there.
 */
package app.connection.overview;

import android.view.View;

import app.connection.ConnectionListener;

public class SearchClickListener implements View.OnClickListener {

    public final ConnectionResultsFragment planner;

    public SearchClickListener(final ConnectionResultsFragment planner) {
        this.planner = planner;
    }

    @Override
    public void onClick(final View v) {
        ConnectionResultsFragment.scheduleSearchScroll(planner, true, ConnectionListener.ConnectionAction.SEARCH);
        new Thread(new Runnable() {
            @Override
            public void run() {
                planner.request.setProducts(null, false);
                planner.postSearchResult(planner.request);
            }
        }).start();
    }
}
