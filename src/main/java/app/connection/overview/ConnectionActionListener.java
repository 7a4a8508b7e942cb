/*
 * Action-handler listener that keeps a reference to the ConnectionDetailsFragment passed at
 * construction.
 */
package app.connection.overview;

import app.ui.ActionHandler;

public class ConnectionActionListener implements ActionHandler.Listener {

    public final ConnectionDetailsFragment owner;

    public ConnectionActionListener(ConnectionDetailsFragment owner) {
        this.owner = owner;
    }
}
