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

    /**
     * Whether the loading has ended. The widget reads the result right after starting the loader,
     * on its own background thread, so this waits for the end of the loading (at most 30 s).
     */
    public synchronized boolean isDone() {
        long end = System.currentTimeMillis() + 30000;
        while (!done && System.currentTimeMillis() < end) {
            try {
                wait(end - System.currentTimeMillis());
            } catch (InterruptedException e) {
                break;
            }
        }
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
        notifyAll();
    }

    @Override
    public synchronized void onActionCancelled(ConnectionAction action) {
        done = true;
        notifyAll();
    }

    @Override
    public synchronized void onError(RequestError error) {
        this.error = error;
        done = true;
        notifyAll();
    }

    @Override
    public synchronized void onFinished() {
        done = true;
        notifyAll();
    }
}
