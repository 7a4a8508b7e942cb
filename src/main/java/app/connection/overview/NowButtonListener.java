/*
 * On a tap with a request shown, moves the request's time to now and runs the search again on a
 * new thread, after telling the fragment to scroll for the SEARCH action.
 */
package app.connection.overview;

import android.view.View;

import app.connection.ConnectionListener;
import app.push.subscription.TalnolorDateTime;

/**
 * Searches the trips again from now, keeping the rest of the request.
 */
public class NowButtonListener implements View.OnClickListener {
    public final ConnectionResultsFragment fragment;

    public NowButtonListener(ConnectionResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.request == null) {
            return;
        }
        // The scroll is scheduled before the time changes and the thread starts, so it is set
        // before the new search can report back.
        ConnectionResultsFragment.scheduleSearchScroll(fragment, true, ConnectionListener.ConnectionAction.SEARCH);
        fragment.request.setRequestTime(new TalnolorDateTime(), true);
        new Thread(() -> fragment.postSearchResult(fragment.request)).start();
    }
}
