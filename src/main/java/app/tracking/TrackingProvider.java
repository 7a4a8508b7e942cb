package app.tracking;

import android.app.Activity;

import java.util.Map;

import de.talnolor.tracking.Webbug;

/**
 * Hands a ticketing library the app's tracking: the library's events and screens go to the app's
 * trackers under the category given here.
 */
public class TrackingProvider {
    public final String category;

    public TrackingProvider(String category) {
        this.category = category;
    }

    public void trackEvent(String action, Map<String, String> params) {
        Webbug.trackExternalEvent(category, action, params);
    }

    public void trackScreen(Activity activity, String action, Map<String, String> params) {
        Webbug.trackExternalScreen(activity, category, action, params);
    }
}
