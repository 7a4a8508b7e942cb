package app.base.analytics;

import android.app.Activity;

import java.util.Map;

/**
 * Base of the optional analytics library tracker (loaded by name when configured). Unlike the
 * other usage trackers it needs the activity for screen views.
 */
public abstract class FirebaseBaseTracker {

    public abstract void setEnabled(boolean enabled);

    public abstract void logEvent(String name, Map<String, String> params);

    public abstract void logScreen(Activity activity, String screenName, Map<String, String> params);
}
