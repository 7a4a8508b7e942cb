package app.session;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One session of an activity: made when the activity's startup ends. A newer session of the same
 * activity replaces it, and it ends with the activity; work posted for a session checks
 * isCurrent() before it touches the activity.
 */
public final class ActivitySession {
    private static final Map<Activity, ActivitySession> CURRENT = new WeakHashMap<>();

    public final WeakReference<Activity> activityRef;

    private ActivitySession(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /** Starts a new session of the activity; earlier sessions of it are no longer current. */
    public static ActivitySession of(Activity activity) {
        ActivitySession session = new ActivitySession(activity);
        synchronized (CURRENT) {
            CURRENT.put(activity, session);
        }
        return session;
    }

    /** Whether the activity is still alive and this is its newest session. */
    public boolean isCurrent() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isDestroyed()) {
            return false;
        }
        synchronized (CURRENT) {
            return CURRENT.get(activity) == this;
        }
    }
}
