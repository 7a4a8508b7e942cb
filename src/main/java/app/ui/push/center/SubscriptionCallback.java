package app.ui.push.center;

import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.push.subscription.PushSubscription;
import app.pushservice.request.ConnectionLoader;
import app.util.AppUtils;

/**
 * Builds the request of a subscription once its trip is loaded: from the loaded trip, or, when it
 * could not be loaded, from the subscription's own request alone. The request goes to the callback.
 */
public class SubscriptionCallback implements ConnectionLoader.LoadingCallback {
    public final RequestCallback callback;
    public final PushSubscription subscription;

    public SubscriptionCallback(RequestCallback callback, PushSubscription subscription) {
        this.callback = callback;
        this.subscription = subscription;
    }

    @Override
    public void onLoaded(Connection connection, ConnectionList connections, app.connection.ConnectionLoader source, PushSubscription item) {
        AppUtils.startRequest(subscription, connection, callback);
    }

    @Override
    public void onFailed() {
        AppUtils.startNewRequest(subscription, callback);
    }
}
