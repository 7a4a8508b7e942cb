package app.client.data.request.connection;

import app.connection.ConnectionListener;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;

/**
 * Listener of a connection loader for screens that show one list: the start of an action comes
 * with the list as it is then, and a cancelled action ends like a finished one. Subclasses
 * override what they need.
 */
public abstract class ConnectionLoadCallback implements ConnectionListener {

    /** An action (search, refresh, scroll) has started. */
    public void onActionStarted(ConnectionAction action) {
    }

    /** The list shown for the action has changed. */
    public void onListUpdated(ConnectionAction action, ConnectionList list) {
    }

    @Override
    public void onActionStarted(ConnectionAction action, ConnectionList list) {
        onActionStarted(action);
        if (list != null) {
            onListUpdated(action, list);
        }
    }

    @Override
    public void onConnectionUpdate(Connection connection, ConnectionList list) {
        onListUpdated(ConnectionAction.REFRESH_SINGLE, list);
    }

    @Override
    public void onActionCancelled(ConnectionAction action) {
        onActionFinished(action);
    }

    @Override
    public void onActionFinished(ConnectionAction action) {
    }

    @Override
    public void onFinished() {
    }
}
