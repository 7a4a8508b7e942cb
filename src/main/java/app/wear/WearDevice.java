package app.wear;

import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;

/**
 * Follows whether a watch with the app is reachable and tells the optional callback of changes.
 */
public class WearDevice implements CapabilityClient.OnCapabilityChangedListener {
    public final WearClient.Callback callback;

    public WearDevice(WearClient.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCapabilityChanged(CapabilityInfo info) {
        WearState.deviceAvailable = !info.getNodes().isEmpty();
        if (callback != null) {
            callback.onSuccess(info);
        }
    }
}
