/*
 * Holds back a location chosen through HomeSelectListener until the observed Lifecycle is resumed,
 * then passes it once to the subclass's onStationLocated. onLocationSelected stores the location
 * and index and raises a pending flag, then posts a check to the main thread. If the lifecycle is
 * already RESUMED, that check delivers at once; otherwise delivery waits for the ON_RESUME
 * callback. Both paths clear the flag with compareAndSet, so a given pending selection is
 * delivered by only one of them. A newer selection made before delivery overwrites the stored
 * values, so only the latest one arrives.
 */
package de.talnolor.proxy.location;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.home.HomeSelectListener;
import app.common.AppUtils;

import de.talnolor.data.Location;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LifecycleAwareINeedStationCallback implements HomeSelectListener, LifecycleObserver {

    public final AtomicBoolean locationPending = new AtomicBoolean(false);
    public Location pendingLocation;
    public Integer pendingIndex;
    /**
     * Must be set by the user of this class; while it is null the posted check never sees RESUMED
     * and delivery waits for onResume.
     */
    public Lifecycle lifecycleOwner;

    @Override
    public void onLocationSelected(final Location location, final int index) {
        pendingLocation = location;
        pendingIndex = index;
        locationPending.set(true);

        // The flag is raised before posting, so a resume that happens between now and the posted
        // run still delivers through onResume.
        AppUtils.runOnMainThread(() -> {
            Lifecycle.State state = lifecycleOwner != null ? lifecycleOwner.getCurrentState() : null;
            if (Lifecycle.State.RESUMED == state && locationPending.compareAndSet(true, false)) {
                // A null stored index falls back to position 0.
                onStationLocated(pendingLocation, pendingIndex != null ? pendingIndex : 0);
            }
        });
    }

    /**
     * Runs only when this object is registered as an observer of a lifecycle; it delivers any
     * selection left pending while the lifecycle was not resumed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void onResume() {
        if (locationPending.compareAndSet(true, false)) {
            onStationLocated(pendingLocation, pendingIndex != null ? pendingIndex : 0);
        }
    }

    public abstract void onStationLocated(Location location, int pos);

}
