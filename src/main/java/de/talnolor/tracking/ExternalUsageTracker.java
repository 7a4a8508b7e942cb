package de.talnolor.tracking;

import de.talnolor.tracking.data.TrackingEntry;
import de.talnolor.tracking.data.TrackingParam;

import java.util.HashMap;
import java.util.Map;

/**
 * Allows an external application to track after {@link ExternalTracker} has been registered.
 * <p>
 * Waits for a startSession before actually tracking events, but then will continue to track all
 * events until {@link #endSession()} is called.
 * </p>
 */
public class ExternalUsageTracker implements UsageTracker {

    /** shared instance, created by {@link Webbug} */
    public static ExternalUsageTracker instance;

    public ExternalTracker externalTracker;
    public boolean sessionActive;

    /**
     * Builds a new map on every call; when two params share a name, the later one wins.
     */
    public final Map<String, String> toParamMap(TrackingEntry entry) {
        HashMap<String, String> params = new HashMap<>();
        for (TrackingParam param : entry.getParams()) {
            params.put(param.getName(), param.getValue());
        }
        return params;
    }

    @Override
    public void updateIdentity() {
        // nothing to do
    }

    @Override
    public synchronized void endSession() {
        sessionActive = false;
    }

    @Override
    public synchronized void startSession(TrackingEntry session) {
        sessionActive = true;
    }

    @Override
    public synchronized void trackEvent(TrackingEntry event) {
        // Events are dropped, not buffered, while no session is active or no ExternalTracker is
        // set.
        if (sessionActive && externalTracker != null) {
            externalTracker.trackEvent(event.getName(), toParamMap(event));
        }
    }

    @Override
    public synchronized void trackScreen(TrackingEntry event) {
        if (sessionActive && externalTracker != null) {
            externalTracker.trackScreen(event.getName(), toParamMap(event));
        }
    }

}
