/*
 * Moves a details screen to the connection before the current one in its route list and syncs the
 * header pager to it.
 */
package app.connection.overview;

public class SelectPreviousRunnable implements Runnable {
    public final ConnectionDetailsFragment.RequestCallback owner;

    public SelectPreviousRunnable(ConnectionDetailsFragment.RequestCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // If the current connection is not found by reference, index stays 0, so the first
        // connection is selected.
        int index = 0;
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
        // At the first entry the index stays 0. For example, the current at 2 gives index 1, and a
        // pager position of 2 when the list is sorted.
        if (index > 0) {
            index--;
        }
        screen.setConnectionState(screen.routeConnections.getConnection(index));
        if (screen.routeConnections.isSorted()) {
            index++;
        }
        if (screen.headerPager != null) {
            screen.headerPager.setCurrentItem(index, false);
        }
    }
}
