package app.request;

import android.content.Context;

import app.connection.ConnectionRequest;
import app.net.http.Cancellable;
import app.net.http.PushUtils;
import app.push.subscription.Connection;
import app.push.subscription.PushSubscription;
import app.push2.PushSyncManager;

/**
 * Entry points the connection screens use for push alerts: building a subscription from a shown
 * connection, the agreement check before push is used, and the sync manager that removes a
 * subscription again.
 */
public final class PushHelper {

    private PushHelper() {
    }

    /**
     * An interval subscription around the connection's departure; label names the search it came
     * from. Null when no request is known for the connection.
     */
    public static PushSubscription createIntervalSubscription(Context context, Connection connection, ConnectionRequest request,
                                                        boolean doFallback, String label) {
        return PushUtils.buildSubscription(context, connection, request, doFallback, label);
    }

    /**
     * A subscription to this one connection. Null when no request is known for the connection.
     */
    public static PushSubscription createConnectionSubscription(Context context, Connection connection, ConnectionRequest request,
                                                          boolean doFallback) {
        return PushUtils.buildConnectionSubscription(context, connection, request, doFallback);
    }

    /**
     * Runs action at once when the user has agreed to push notifications (or need not), else asks
     * first and runs it only on consent.
     */
    public static void runWithNotificationCheck(Context context, Runnable action) {
        PushUtils.confirmUserAgreement(context, action);
    }

    /**
     * The sync manager of the current push backend; its updatePush removes a subscription on the
     * server and locally.
     */
    public static PushSyncManager createPushService(Context context, Cancellable requester) {
        return PushUtils.createPushClient(context, requester);
    }
}
