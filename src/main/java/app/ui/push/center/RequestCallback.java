package app.ui.push.center;

import app.connection.ConnectionRequest;

/**
 * Receives the trip request built for an alert subscription.
 */
public interface RequestCallback {

    void onRequest(ConnectionRequest request);
}
