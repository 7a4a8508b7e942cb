/*
 * Adapts the analytics library tracker to the Tracker interface. Mapped calls go through
 * TrackingMapping, and a call whose key has no node in the configuration is dropped. External
 * calls skip the mapping and pass their name and parameters as given.
 */
package app.base.analytics;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import app.config.tracking.TrackingParser;

import de.talnolor.tracking.data.TrackingEntry;
import de.talnolor.tracking.data.TrackingParam;

/**
 * The analytics library tracker together with its mapping configuration. Collection is switched
 * on for a session and off after it.
 */
public class FirebaseTrackerEntry implements Tracker {

    public final FirebaseBaseTracker tracker;
    public final TrackingMapping mapping;

    public FirebaseTrackerEntry(FirebaseBaseTracker tracker, TrackingParser config) {
        this.tracker = tracker;
        this.mapping = new TrackingMapping(config);
    }

    /**
     * Flattens the entry's parameters into a map. When a name repeats, the later one wins, which
     * for a mapped entry is the value from a parent node.
     */
    public static Map<String, String> params(TrackingEntry entry) {
        Map<String, String> params = new HashMap<>();
        for (TrackingParam param : entry.getParams()) {
            params.put(param.getName(), param.getValue());
        }
        return params;
    }

    @Override
    public void startSession() {
        tracker.setEnabled(true);
    }

    @Override
    public void endSession() {
        tracker.setEnabled(false);
    }

    @Override
    public void trackEvent(String category, Map<String, String> params) {
        TrackingEntry entry = mapping.map("event", category, params);
        if (entry != null) {
            tracker.logEvent(entry.getName(), params(entry));
        }
    }

    @Override
    public void trackScreen(Activity activity, String category, Map<String, String> params) {
        TrackingEntry entry = mapping.map("screen", category, params);
        if (entry != null) {
            tracker.logScreen(activity, entry.getName(), params(entry));
        }
    }

    @Override
    public void trackExternalEvent(String category, String action, Map<String, String> params) {
        // The event name joins category and action, e.g. "share" and "open" give "share_open".
        tracker.logEvent(category + "_" + action, params);
    }

    @Override
    public void trackExternalScreen(Activity activity, String screen, String action, Map<String, String> params) {
        // The action names the screen when it is set, else the screen name is used.
        tracker.logScreen(activity, action != null ? action : screen, params);
    }
}
