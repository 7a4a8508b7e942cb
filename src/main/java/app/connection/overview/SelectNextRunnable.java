package app.connection.overview;

public class SelectNextRunnable implements Runnable {
    public final ConnectionDetailsFragment.ConnectionSearchCallback owner;

    public SelectNextRunnable(ConnectionDetailsFragment.ConnectionSearchCallback owner) {
        this.owner = owner;
    }

    /**
     * Moves the details screen to the connection after the current one. If the current connection
     * is not found, index stays at the last position and is not incremented.
     */
    @Override
    public void run() {
        int index = this.owner.screen.connections.getCount() - 1;
        for (int i = 0; i < this.owner.screen.connections.getCount(); i++) {
            if (this.owner.screen.connections.getConnection(i) == this.owner.screen.connection) {
                index = i;
            }
        }
        ConnectionDetailsFragment screen = this.owner.screen;
        if (screen.headerAdapter != null) {
            screen.headerAdapter.setConnections(screen.connections);
            screen.headerAdapter.refresh();
        }
        // At the last entry the selection stays put, with no wrap-around. An empty list gives
        // index -1 here.
        if (index < this.owner.screen.connections.getCount() - 1) {
            index++;
        }
        screen.setConnection(screen.connections.getConnection(index));
        // When sorted, the pager item is one past the list index, as in the previous-selection
        // runnable.
        if (screen.connections.isSorted()) {
            index++;
        }
        if (screen.headerPager != null) {
            screen.headerPager.setCurrentItem(index, false);
        }
    }
}
