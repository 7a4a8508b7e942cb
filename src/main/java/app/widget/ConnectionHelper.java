package app.widget;

import app.connection.ConnectionListener;
import app.events.request.RequestError;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;

/**
 * Collects what a connection loader reports for one widget: the list of connections, or the error,
 * and whether the loading has ended.
 */
public class ConnectionHelper implements ConnectionListener {
    public final int widgetId;
    public ConnectionList connectionList;
    public RequestError error;
    public boolean done;

    public ConnectionHelper(int widgetId) {
        this.widgetId = widgetId;
    }

    public synchronized boolean isDone() {
        return done;
    }

    @Override
    public synchronized void onConnectionUpdate(Connection connection, ConnectionList filter) {
        if (filter != null) {
            connectionList = filter;
        }
    }

    @Override
    public synchronized void onActionStarted(ConnectionAction action, ConnectionList filter) {
        done = false;
        if (filter != null) {
            connectionList = filter;
        }
    }

    @Override
    public synchronized void onActionFinished(ConnectionAction action) {
        done = true;
    }

    @Override
    public synchronized void onActionCancelled(ConnectionAction action) {
        done = true;
    }

    @Override
    public synchronized void onError(RequestError error) {
        this.error = error;
        done = true;
    }

    @Override
    public synchronized void onFinished() {
        done = true;
    }
}
