/*
 * Click handler that cancels the owning results fragment's running connection search when the
 * first button is pressed.
 */
package app.connection.overview;

import android.view.View;

public class FirstButtonClickListener implements View.OnClickListener {

    public final ConnectionResultsFragment planner;

    public FirstButtonClickListener(final ConnectionResultsFragment planner) {
        this.planner = planner;
    }

    @Override
    public void onClick(final View v) {
        planner.connectionSearch.cancel();
    }

}
