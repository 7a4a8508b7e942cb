/*
 * Click handler that tells the owning results fragment's connection search it was updated when the
 * second button is pressed.
 */
package app.connection.overview;

import android.view.View;

public class SecondButtonClickListener implements View.OnClickListener {

    public final ConnectionResultsFragment planner;

    public SecondButtonClickListener(final ConnectionResultsFragment planner) {
        this.planner = planner;
    }

    @Override
    public void onClick(final View v) {
        planner.connectionSearch.notifyUpdated();
    }

}
