/*
 * Receives the ConnectionRequest that AppUtils builds for a subscription.
 */
package app.push.center;

import app.connection.ConnectionRequest;

public interface ResultCallback {
    void onResult(ConnectionRequest request);
}
