/*
 * Shows a message in the nearby screen's empty view, clears the adapter to an empty Vector so the
 * list has no items, and queues a request to stop the refresh spinner. It touches views, so it is
 * posted to the main thread by NearbyLocationsScreen.showMessage.
 */
package app.datetime;

import app.connection.details.LocationListAdapter;

import java.util.Vector;

public class ShowNearbyMessageTask implements Runnable {

    public final NearbyLocationsScreen screen;
    public final CharSequence message;

    public ShowNearbyMessageTask(NearbyLocationsScreen fragment, CharSequence message) {
        this.screen = fragment;
        this.message = message;
    }

    @Override
    public void run() {
        screen.emptyView.setText(message);
        LocationListAdapter listAdapter = screen.adapter;
        listAdapter.items = new Vector<>();
        listAdapter.updateItems();
        screen.adapter.notifyDataSetChanged();

        NearbyLocationsScreen.setRefreshingState(screen, false);
    }
}
