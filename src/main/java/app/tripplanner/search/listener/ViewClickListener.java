package app.tripplanner.search.listener;

import android.view.View;

import app.tripplanner.search.TripSearchScreen;

import de.talnolor.ui.planner.view.ConnectionRequestHeaderView;

/**
 * The options views of the trip request header (button, toggle, description): open the request
 * options.
 */
public class ViewClickListener implements View.OnClickListener {
    public final ConnectionRequestHeaderView headerView;
    public final TripSearchScreen actions;

    public ViewClickListener(ConnectionRequestHeaderView headerView, TripSearchScreen actions) {
        this.headerView = headerView;
        this.actions = actions;
    }

    @Override
    public void onClick(View view) {
        actions.openOptions();
    }
}
