package app.connection.overview;

import android.view.View;

public class SecondButtonClickListener implements View.OnClickListener {

    public final ConnectionOverviewFragment2 planner;

    public SecondButtonClickListener(final ConnectionOverviewFragment2 planner) {
        this.planner = planner;
    }

    @Override
    public void onClick(final View v) {
        // Retries the connection search.
        planner.connectionSearch.notifyUpdated();
    }

}
