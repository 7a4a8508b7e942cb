package app.tripplanner.search.listener;

import app.connection.ConnectionRequest;
import app.history.HistoryStore;

import de.talnolor.ui.planner.view.ConnectionRequestHeaderView;

/**
 * Moves the focus of the trip request header on after a location was put into the request: after
 * the start to the target while that is empty, after the target to the date and time.
 */
public class ConnectionHeaderCallback {
    public final ConnectionRequestHeaderView headerView;

    public ConnectionHeaderCallback(ConnectionRequestHeaderView headerView) {
        this.headerView = headerView;
    }

    /** The location of the request code (100 start, 200 target, ...) was set in the request. */
    public void onLocationSet(int requestCode, ConnectionRequest request) {
        boolean targetFocus = requestCode == HistoryStore.CODE_START && request.target == null;
        boolean dateTimeFocus = requestCode == HistoryStore.CODE_TARGET && request.start != null;
        ConnectionRequestHeaderView.Companion.setLiveDataFlags(headerView, targetFocus, dateTimeFocus);
    }
}
