/*
 * Each callback writes one debug line under the tag NavigationEvents. The state line adds the
 * message in parentheses only when one is given.
 */
package app.base.guidance.debug;

import android.util.Log;

import c.a.f0.navigation.NavigationEvent;
import c.a.f0.navigation.NavigationListener;
import c.a.f0.navigation.StateListener;

/**
 * Writes every navigation progress, event and start state change to the log (debug builds).
 */
public class NavigationEventLoggerListener implements NavigationListener, StateListener {

    public static final String TAG = "NavigationEvents";

    @Override
    public void onProgress(int section, int stop) {
        Log.d(TAG, "progress: section " + section + ", stop " + stop);
    }

    @Override
    public boolean onEvent(NavigationEvent event) {
        Log.d(TAG, "event: " + event);
        return false;
    }

    @Override
    public void onStateChanged(StartState state, String message) {
        Log.d(TAG, "state: " + state + (message != null ? " (" + message + ")" : ""));
    }

    /**
     * Every instance equals every other and all share one hash code, so a collection that checks
     * equality holds at most one logger.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof NavigationEventLoggerListener;
    }

    @Override
    public int hashCode() {
        return NavigationEventLoggerListener.class.hashCode();
    }
}
