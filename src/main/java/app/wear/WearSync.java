package app.wear;

import android.content.Context;

import app.push.subscription.Connection;

/**
 * Sends trips to the paired watch ("pin to watch").
 */
public class WearSync {
    public static final String PATH_CONNECTION = "/talnolor/dashboard/connection_phone";

    public static WearSync instance;

    public final Context context;

    public WearSync(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WearSync init(Context context) {
        if (instance == null) {
            instance = new WearSync(context);
        }
        return instance;
    }

    /**
     * Sends the connection to all connected watches; the callback hears of each send.
     */
    public void sendConnection(Connection connection, WearClient.Callback callback) {
        WearClient client = WearClient.getInstance(context);
        ConnectionSender sender = new ConnectionSender(this, connection, client, callback);
        client.nodeClient.getConnectedNodes()
                .addOnSuccessListener(new NodeSuccessListener(client, PATH_CONNECTION, sender))
                .addOnFailureListener(new NodeFailureListener(client, sender));
    }
}
