package app.tripplanner.search.listener;

import android.view.View;

import app.tripplanner.search.TripSearchScreen;

import de.talnolor.ui.view.HorizontalSwipeLayout;

/**
 * Swiping the option description of the trip request header away resets the options, as its
 * reset button does.
 */
public class SwipeListener implements HorizontalSwipeLayout.SwipeListener {
    public final TripSearchScreen actions;

    public SwipeListener(TripSearchScreen actions) {
        this.actions = actions;
    }

    @Override
    public void onSwiped(View contentView) {
        actions.resetRequest();
    }
}
