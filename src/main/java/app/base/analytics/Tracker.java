package app.base.analytics;

import android.app.Activity;

import java.util.Map;

/**
 * One configured tracking service as the app's tracking front end sees it: sessions, events and
 * screens, each with its parameters.
 */
public interface Tracker {

    void startSession();

    void endSession();

    void trackEvent(String category, Map<String, String> params);

    void trackScreen(Activity activity, String category, Map<String, String> params);

    /** An event named by another app part or a web page, passed on unmapped. */
    void trackExternalEvent(String category, String action, Map<String, String> params);

    /** A screen named by another app part or a web page, passed on unmapped. */
    void trackExternalScreen(Activity activity, String screen, String action, Map<String, String> params);
}
