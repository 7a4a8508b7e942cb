/*
 * Adapts a usage tracker to the Tracker interface by turning each call into a TrackingEntry.
 * Mapped calls go through TrackingMapping and are dropped when no node matches. External calls are
 * built directly from their name and parameters.
 */
package app.base.analytics;

import android.app.Activity;

import java.util.Map;

import app.config.tracking.TrackingParser;

import de.talnolor.tracking.UsageTracker;
import de.talnolor.tracking.data.TrackingEntry;

/**
 * A usage tracker together with its mapping configuration.
 */
public class TrackerEntry implements Tracker {

    public final UsageTracker tracker;
    public final TrackingMapping mapping;

    public TrackerEntry(UsageTracker tracker, TrackingParser config) {
        this.tracker = tracker;
        this.mapping = new TrackingMapping(config);
    }

    @Override
    public void startSession() {
        // A configured session start node supplies the name and parameters. Without one the
        // session still starts, as an entry named "session" with no parameters.
        TrackingEntry session = mapping.map("session", "start", null);
        tracker.startSession(session != null ? session : TrackingMapping.direct("session", null));
    }

    @Override
    public void endSession() {
        tracker.endSession();
    }

    @Override
    public void trackEvent(String category, Map<String, String> params) {
        TrackingEntry entry = mapping.map("event", category, params);
        if (entry != null) {
            tracker.trackEvent(entry);
        }
    }

    @Override
    public void trackScreen(Activity activity, String category, Map<String, String> params) {
        TrackingEntry entry = mapping.map("screen", category, params);
        if (entry != null) {
            tracker.trackScreen(entry);
        }
    }

    @Override
    public void trackExternalEvent(String category, String action, Map<String, String> params) {
        // The entry is named category_action, and a null params map gives an entry without
        // parameters.
        tracker.trackEvent(TrackingMapping.direct(category + "_" + action, params));
    }

    @Override
    public void trackExternalScreen(Activity activity, String screen, String action, Map<String, String> params) {
        tracker.trackScreen(TrackingMapping.direct(action != null ? action : screen, params));
    }
}
