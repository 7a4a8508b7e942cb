package app.wear;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.wearable.Node;

import java.util.List;

/**
 * Gets the connected watches and has the sender send its connection to them under the path.
 */
public class NodeSuccessListener implements OnSuccessListener<List<Node>> {
    public final WearClient client;
    public final String path;
    public final ConnectionSender sender;

    public NodeSuccessListener(WearClient client, String path, ConnectionSender sender) {
        this.client = client;
        this.path = path;
        this.sender = sender;
    }

    @Override
    public void onSuccess(List<Node> nodes) {
        WearState.deviceAvailable = nodes != null && !nodes.isEmpty();
        sender.send(nodes, path);
    }
}
