/*
 * Moves a details screen to the connection after the current one in its route list and syncs the
 * header pager to it.
 */
package app.connection.overview;

public class SelectNextRunnable implements Runnable {
    public final ConnectionDetailsFragment.RequestCallback owner;

    public SelectNextRunnable(ConnectionDetailsFragment.RequestCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // If the current connection is not found by reference, index stays at the last entry, so
        // the last connection is selected.
        int index = this.owner.screen.routeConnections.getCount() - 1;
        for (int i = 0; i < this.owner.screen.routeConnections.getCount(); i++) {
            if (this.owner.screen.routeConnections.getConnection(i) == this.owner.screen.connection) {
                index = i;
            }
        }
        ConnectionDetailsFragment screen = this.owner.screen;
        if (screen.headerAdapter != null) {
            screen.headerAdapter.setConnectionList(screen.routeConnections);
            screen.headerAdapter.notifyDataSetChanged();
        }
        // At the last entry the index stays, so the same connection is selected again.
        if (index < this.owner.screen.routeConnections.getCount() - 1) {
            index++;
        }
        screen.setConnectionState(screen.routeConnections.getConnection(index));
        // For a sorted list the pager position is one past the list index; for example, with five
        // connections and the current at 2, the list index becomes 3 and the pager position 4.
        if (screen.routeConnections.isSorted()) {
            index++;
        }
        if (screen.headerPager != null) {
            screen.headerPager.setCurrentItem(index, false);
        }
    }
}
