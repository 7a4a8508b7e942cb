package app.tripplanner.search.listener;

import android.view.View;

import app.tripplanner.search.TripSearchScreen;

/**
 * The search button of the trip request header: searches the request the form holds.
 */
public class SearchListener implements View.OnClickListener {
    public final TripSearchScreen actions;

    public SearchListener(TripSearchScreen actions) {
        this.actions = actions;
    }

    @Override
    public void onClick(View view) {
        actions.triggerInitialRequest(true);
    }
}
