/*
 * Runs when a new connection list arrives for the results screen and pushes it through the
 * fragment: list and adapter, matrix, sort options, sort tracking, header and request, group
 * headers, first-button visibility and settings. It then announces the load for accessibility and
 * updates the SOT hint. All state lives on the fragment reached through the search callback.
 */
package app.connection.overview;

import app.connection.ConnectionRequestStore;
import app.hint.SotHintController;
import app.push.subscription.ConnectionList;

import de.talnolor.common.R;

public class ConnectionSetter implements Runnable {
    public final ConnectionResultsFragment.SearchCallback owner;

    public final ConnectionList connection;

    public ConnectionSetter(ConnectionResultsFragment.SearchCallback owner, ConnectionList connection) {
        this.owner = owner;
        this.connection = connection;
    }

    public void run() {
        ConnectionResultsFragment fragment = this.owner.fragment;
        fragment.connections = this.connection;
        // The adapter gets the same list the fragment now holds, and is told to refresh only after
        // both point to it.
        fragment.listAdapter.connections = fragment.connections;
        fragment.listAdapter.notifyDataChanged();
        ConnectionResultsFragment.updateMatrix(this.owner.fragment);
        if (fragment.sortOptionsLayout != null) {
            fragment.sortOptionsLayout.setGroupConfiguration(fragment.groupConfiguration);
        }
        ConnectionResultsFragment.trackSortMode(this.owner.fragment);
        // Sorting info from the list replaces the fragment's request and refreshes the header;
        // without it the previous request stays.
        if (this.connection.getSortingInfo() != null) {
            fragment.request = this.connection.getSortingInfo();
            fragment.overviewHeader.setData(fragment.talnolorContext, fragment.request);
            // The request is saved to the store only for a search without a commute trip and
            // without SOT enabled.
            if (fragment.commuteTrip == null && !fragment.request.sotEnabled) {
                ConnectionRequestStore.setRequest(fragment.request);
            }
        }
        ConnectionResultsFragment.setGroupHeaderAdapter(this.owner.fragment, this.connection);
        this.owner.fragment.updateFirstButtonVisibility();
        this.owner.fragment.talnolorContext.getSettings().persist();
        if (fragment.connectionList != null) {
            fragment.connectionList.announceForAccessibility(fragment.getContext().getString(R.string.haf_descr_conn_loaded));
        }
        if (fragment.sotHintLayout != null) {
            // The hint controller is created once, on first use, and reused on later runs.
            if (fragment.hintController == null) {
                fragment.hintController = new SotHintController(fragment.talnolorContext, fragment.sotHintLayout);
            }
            this.owner.fragment.hintController.update(this.connection);
        }
    }
}
