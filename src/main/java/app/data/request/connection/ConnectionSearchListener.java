package app.data.request.connection;

import app.connection.ConnectionListener;
import app.events.request.RequestError;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;

/**
 * Listener of a connection search: told when a search step starts, pauses, continues and
 * completes with its list, when it finds nothing, of errors and cancelling, of single results
 * and of the image of a result.
 */
public interface ConnectionSearchListener extends ConnectionListener {
    void onStart(ConnectionListener.ConnectionAction action);

    void onComplete(ConnectionListener.ConnectionAction action, ConnectionList result);

    void onNoResult(ConnectionListener.ConnectionAction action);

    void onResult(Connection connection, ConnectionList result);

    void onImage(byte[] image);

    void onError(RequestError error);

    void onCancel();

    void onPause();

    void onContinue();

    void onRequestDone();

    /*
     * A loader tells its listeners as a ConnectionListener; these pass its events on to the
     * search listener's own methods: an action begins (onActionCancelled, as the grouped search
     * reports it), its list arrives (onActionStarted) and it ends (onActionFinished).
     */
    @Override
    default void onActionStarted(ConnectionListener.ConnectionAction action, ConnectionList list) {
        onComplete(action, list);
    }

    @Override
    default void onConnectionUpdate(Connection connection, ConnectionList list) {
        onResult(connection, list);
    }

    @Override
    default void onActionFinished(ConnectionListener.ConnectionAction action) {
        onNoResult(action);
    }

    @Override
    default void onFinished() {
        onRequestDone();
    }

    @Override
    default void onActionCancelled(ConnectionListener.ConnectionAction action) {
        onStart(action);
    }

    @Override
    default void onCancelled() {
        onCancel();
    }
}
