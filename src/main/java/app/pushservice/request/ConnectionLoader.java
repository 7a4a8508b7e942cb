package app.pushservice.request;

import android.content.Context;

import app.connection.ConnectionListener;
import app.connection.ConnectionRequest;
import app.events.request.RequestError;
import app.hci.util.HciUtils;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.push.subscription.PushSubscription;
import app.pushservice.reminder.Reminder;

/**
 * Loads the current state of the trip an alert or reminder is about: searches its request again
 * and hands the matching connection, the result list and the search (to load more) to the
 * callback.
 */
public class ConnectionLoader implements ConnectionListener {

    /**
     * Told of the loaded trip, or that it could not be loaded.
     */
    public interface LoadingCallback {
        void onLoaded(Connection connection, ConnectionList connections, app.connection.ConnectionLoader source, PushSubscription item);

        void onFailed();
    }

    public final Context context;
    public final PushSubscription item;
    public final ConnectionRequest request;
    public final String connectionKey;
    public LoadingCallback callback;
    public app.connection.ConnectionLoader source;
    public boolean done;
    public boolean cancelled;

    public ConnectionLoader(Context context, PushSubscription item) {
        this.context = context;
        this.item = item;
        this.request = item.getRequest();
        this.connectionKey = item.getConnection() != null ? item.getConnection().getReconstructionKey() : null;
    }

    public ConnectionLoader(Context context, Reminder reminder) {
        this.context = context;
        this.item = null;
        this.request = reminder.request;
        this.connectionKey = reminder.getKey();
    }

    /**
     * Starts the loading; the callback gets the result on the loading's thread.
     */
    public void load(LoadingCallback callback) {
        this.callback = callback;
        source = request != null ? HciUtils.createConnectionDataSource(context, request) : null;
        if (source == null) {
            finish(null);
            return;
        }
        source.addListener(this);
        source.refreshAll();
    }

    public void setCallback(LoadingCallback callback) {
        load(callback);
    }

    public void cancel() {
        cancelled = true;
        if (source != null) {
            source.cancel();
        }
    }

    @Override
    public void onActionStarted(ConnectionAction action, ConnectionList filter) {
        if (filter != null && filter.getCount() > 0) {
            finish(filter);
        }
    }

    @Override
    public void onConnectionUpdate(Connection connection, ConnectionList filter) {
    }

    @Override
    public void onActionFinished(ConnectionAction action) {
    }

    @Override
    public void onActionCancelled(ConnectionAction action) {
        cancelled = true;
    }

    @Override
    public void onError(RequestError error) {
        finish(null);
    }

    @Override
    public void onFinished() {
        finish(null);
    }

    /**
     * Reports the connection of the trip (the first one when the trip is not found) once.
     */
    public synchronized void finish(ConnectionList list) {
        if (done || cancelled || callback == null) {
            return;
        }
        done = true;
        if (list == null || list.getCount() == 0) {
            callback.onFailed();
            return;
        }
        Connection match = list.getConnection(0);
        for (int i = 0; i < list.getCount(); i++) {
            Connection candidate = list.getConnection(i);
            if (connectionKey != null && connectionKey.equals(candidate.getReconstructionKey())) {
                match = candidate;
                break;
            }
        }
        callback.onLoaded(match, list, source, item);
    }
}
