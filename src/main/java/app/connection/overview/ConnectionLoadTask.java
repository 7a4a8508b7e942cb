/*
 * Runnable that, when run, hands the NavigationManager captured at construction to the owning
 * details fragment's startNavigation, so navigation can start from a posted task.
 */
package app.connection.overview;

import c.a.f0.navigation.NavigationManager;

public class ConnectionLoadTask implements Runnable {

    public final ConnectionDetailsFragment owner;

    public final NavigationManager connection;

    public ConnectionLoadTask(ConnectionDetailsFragment owner, NavigationManager connection) {
        this.owner = owner;
        this.connection = connection;
    }

    public void run() {
        owner.startNavigation(connection);
    }
}
