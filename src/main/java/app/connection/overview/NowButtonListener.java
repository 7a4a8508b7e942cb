package app.connection.overview;

import android.view.View;

import app.connection.ConnectionListener;
import app.push.subscription.TalnolorDateTime;

/**
 * Searches the trips again from now, keeping the rest of the request.
 */
public class NowButtonListener implements View.OnClickListener {
    public final ConnectionOverviewFragment2 fragment;

    public NowButtonListener(ConnectionOverviewFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.request == null) {
            return;
        }
        ConnectionOverviewFragment2.scheduleSearchScroll(fragment, true, ConnectionListener.ConnectionAction.SEARCH);
        fragment.request.setRequestTime(new TalnolorDateTime(), true);
        new Thread(() -> fragment.postSearchResult(fragment.request)).start();
    }
}
