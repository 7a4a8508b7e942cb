/*
 * Turns a ConnectionLoader result into a ConnectionRequest for ResultCallback. On success
 * AppUtils.startRequest gets the loaded connection, and on failure AppUtils.startNewRequest starts
 * from the subscription alone.
 */
package app.push.center;

import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.push.subscription.PushSubscription;
import app.pushservice.request.ConnectionLoader;
import app.util.AppUtils;

public final class ChannelCallback implements ConnectionLoader.LoadingCallback {

    public final ResultCallback callback;
    public final PushSubscription alarm;

    public ChannelCallback(final ResultCallback callback, final PushSubscription alarm) {
        this.callback = callback;
        this.alarm = alarm;
    }

    @Override
    public void onLoaded(Connection c, ConnectionList connectionList, app.connection.ConnectionLoader requestContext, PushSubscription alarm) {
        // Uses the alarm passed in by the loader, because that parameter hides the field of the
        // same name.
        AppUtils.startRequest(alarm, c, callback::onResult);
    }

    @Override
    public void onFailed() {
        AppUtils.startNewRequest(alarm, callback::onResult);
    }
}
