/*
 * Turns one connection into UTF-8 JSON bytes once and sends them as a message to every given watch
 * under the path. A null or empty node list is reported to the callback as ERROR_NO_DEVICE instead
 * of being sent.
 */
package app.wear;

import app.connection.json.ConnectionJson;
import app.push.subscription.Connection;

import java.nio.charset.StandardCharsets;
import java.util.List;

import com.google.android.gms.wearable.Node;

/**
 * Sends one connection, as JSON, to the watches it is given and tells the callback how it went.
 */
public class ConnectionSender {
    public final WearSync wearSync;
    public final Connection connection;
    public final WearClient client;
    public final WearClient.Callback callback;

    public ConnectionSender(WearSync wearSync, Connection connection, WearClient client, WearClient.Callback callback) {
        this.wearSync = wearSync;
        this.connection = connection;
        this.client = client;
        this.callback = callback;
    }

    public void send(List<Node> nodes, String path) {
        if (nodes == null || nodes.isEmpty()) {
            onError(WearClient.ERROR_NO_DEVICE);
            return;
        }
        byte[] data = ConnectionJson.toJson(connection).getBytes(StandardCharsets.UTF_8);
        for (Node node : nodes) {
            // The same callback is passed to every send, so with two watches it hears two separate
            // results.
            client.sendMessage(node.getId(), path, data, callback);
        }
    }

    public void onError(int code) {
        if (callback != null) {
            callback.onError(code);
        }
    }
}
