package app.wear;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.Wearable;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the watch capability listeners of one activity registered while it runs: each listener
 * follows its capability from the activity's start to its stop.
 */
public class WearRegistry implements LifecycleObserver {
    public final CapabilityClient capabilityClient;
    public final Map<String, CapabilityClient.OnCapabilityChangedListener> listeners = new HashMap<>();
    public boolean started;

    public WearRegistry(AppCompatActivity activity) {
        this.capabilityClient = Wearable.getCapabilityClient(activity);
        // Observers are added on the main thread; a started activity hands the new observer its
        // start event then.
        activity.runOnUiThread(() -> activity.getLifecycle().addObserver(this));
    }

    /**
     * The registry of the activity; also sets up the app's link to the watch (trips and places).
     */
    public static WearRegistry forComponent(AppCompatActivity activity) {
        WearSync.init(activity);
        LocationSync.init(activity);
        return new WearRegistry(activity);
    }

    /**
     * Follows the capability with the listener, starting with its current state.
     */
    public void register(String capability, WearDevice device) {
        CapabilityClient.OnCapabilityChangedListener previous = listeners.put(capability, device);
        if (started) {
            if (previous != null) {
                capabilityClient.removeListener(previous, capability);
            }
            add(capability, device);
        }
    }

    public void add(String capability, CapabilityClient.OnCapabilityChangedListener listener) {
        capabilityClient.addListener(listener, capability);
        capabilityClient.getCapability(capability, CapabilityClient.FILTER_REACHABLE)
                .addOnSuccessListener(listener::onCapabilityChanged);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        started = true;
        for (Map.Entry<String, CapabilityClient.OnCapabilityChangedListener> entry : listeners.entrySet()) {
            add(entry.getKey(), entry.getValue());
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        started = false;
        for (CapabilityClient.OnCapabilityChangedListener listener : listeners.values()) {
            capabilityClient.removeListener(listener);
        }
    }
}
