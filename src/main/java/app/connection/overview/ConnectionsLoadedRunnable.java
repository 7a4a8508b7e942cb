/*
 * Applies a finished connection search to the owning results fragment. It stores the list,
 * refreshes sorting and group headers, announces the load for accessibility, then updates the
 * matrix and the first-button visibility. Because it changes views, it has to run on the UI
 * thread.
 */
package app.connection.overview;

import app.push.subscription.ConnectionList;

import de.talnolor.common.R;

public class ConnectionsLoadedRunnable implements Runnable {
    public final ConnectionResultsFragment.SearchCallback holder;
    public final ConnectionList result;

    public ConnectionsLoadedRunnable(final ConnectionResultsFragment.SearchCallback holder, final ConnectionList result) {
        this.holder = holder;
        this.result = result;
    }

    @Override
    public void run() {
        // The fragment and its list adapter get the same list reference, so both see identical
        // results.
        holder.owner.connections = result;
        holder.owner.listAdapter.connections = result;
        if (holder.owner.sortOptionsLayout != null){
            holder.owner.sortOptionsLayout.setGroupConfiguration(holder.owner.groupConfiguration);
        }
        ConnectionResultsFragment.trackSortMode(holder.owner);
        // The list is refreshed here only when no sort adapter exists.
        if (holder.owner.sortAdapter == null) {
            holder.owner.listAdapter.refresh();
        }
        ConnectionResultsFragment.setGroupHeaderAdapter(holder.owner, result);

        if (holder.owner.connectionList != null) {
            holder.owner.connectionList.announceForAccessibility(holder.owner.getContext().getString(R.string.haf_descr_conn_loaded));
        }

        ConnectionResultsFragment.updateMatrix(holder.owner);

        holder.owner.updateFirstButtonVisibility();
    }
}
