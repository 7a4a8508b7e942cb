package app.wear;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Tells the sender that the connected watches could not be found.
 */
public class NodeFailureListener implements OnFailureListener {
    public final WearClient client;
    public final ConnectionSender sender;

    public NodeFailureListener(WearClient client, ConnectionSender sender) {
        this.client = client;
        this.sender = sender;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        sender.onError(WearClient.ERROR_FAILED);
    }
}
