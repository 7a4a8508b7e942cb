package app.wear;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.wearable.CapabilityInfo;

/**
 * Receives which watches have a capability: notes whether one is there and tells the callback
 * (with the capability info), or tells it of the failure.
 */
public class CapabilityListener implements OnSuccessListener<CapabilityInfo>, OnFailureListener {
    public final WearClient.Callback callback;

    public CapabilityListener(WearClient.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(CapabilityInfo info) {
        WearState.deviceAvailable = info != null && !info.getNodes().isEmpty();
        if (callback != null) {
            if (WearState.deviceAvailable) {
                callback.onSuccess(info);
            } else {
                callback.onError(WearClient.ERROR_NO_DEVICE);
            }
        }
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        WearState.deviceAvailable = false;
        if (callback != null) {
            callback.onError(WearClient.ERROR_FAILED);
        }
    }
}
