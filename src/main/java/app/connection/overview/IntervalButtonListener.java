package app.connection.overview;

import android.view.View;

/**
 * The interval push button: offers to subscribe the trips of the list.
 */
public class IntervalButtonListener implements View.OnClickListener {
    public final ConnectionResultsFragment fragment;

    public IntervalButtonListener(ConnectionResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onIntervalButtonPressed();
    }
}
