package app.connection.overview;

public class SelectPreviousRunnable implements Runnable {
    public final ConnectionDetailsFragment.ConnectionSearchCallback owner;

    public SelectPreviousRunnable(ConnectionDetailsFragment.ConnectionSearchCallback owner) {
        this.owner = owner;
    }

    /**
     * Moves the details screen to the connection before the current one. If the current connection
     * is not found in the list, index stays 0, so the first connection is selected.
     */
    @Override
    public void run() {
        int index = 0;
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
        // At the first entry the selection stays where it is, with no wrap-around.
        if (index > 0) {
            index--;
        }
        screen.setConnection(screen.connections.getConnection(index));
        // When the list is sorted, the pager position is one higher than the list index. For
        // example, list index 2 becomes pager item 3.
        if (screen.connections.isSorted()) {
            index++;
        }
        if (screen.headerPager != null) {
            screen.headerPager.setCurrentItem(index, false);
        }
    }
}
