package app.wear;

import android.content.Context;

import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.NodeClient;
import com.google.android.gms.wearable.Wearable;

/**
 * The app's link to the paired watch through the wearable API: its nodes, capabilities, messages
 * and shared data.
 */
public class WearClient {

    /**
     * Told how a request to the watch ended: with its result, or with an error code.
     */
    public interface Callback {
        void onSuccess(Object result);

        void onError(int code);
    }

    /**
     * Error code when no watch could be reached.
     */
    public static final int ERROR_NO_DEVICE = 1;
    /**
     * Error code when the wearable API failed.
     */
    public static final int ERROR_FAILED = 2;

    public static WearClient instance;

    public final Context context;
    public final NodeClient nodeClient;
    public final CapabilityClient capabilityClient;
    public final MessageClient messageClient;
    public final DataClient dataClient;

    public WearClient(Context context) {
        this.context = context.getApplicationContext();
        this.nodeClient = Wearable.getNodeClient(this.context);
        this.capabilityClient = Wearable.getCapabilityClient(this.context);
        this.messageClient = Wearable.getMessageClient(this.context);
        this.dataClient = Wearable.getDataClient(this.context);
    }

    public static synchronized WearClient getInstance(Context context) {
        if (instance == null) {
            instance = new WearClient(context);
        }
        return instance;
    }

    /**
     * Asks which reachable watches have the capability; the listener gets the answer.
     */
    public void requestCapability(String capability, CapabilityListener listener) {
        capabilityClient.getCapability(capability, CapabilityClient.FILTER_REACHABLE)
                .addOnSuccessListener(listener)
                .addOnFailureListener(listener);
    }

    /**
     * Sends a message to one watch.
     */
    public void sendMessage(String nodeId, String path, byte[] data, Callback callback) {
        messageClient.sendMessage(nodeId, path, data)
                .addOnSuccessListener(id -> {
                    if (callback != null) {
                        callback.onSuccess(id);
                    }
                })
                .addOnFailureListener(e -> {
                    if (callback != null) {
                        callback.onError(ERROR_FAILED);
                    }
                });
    }
}
