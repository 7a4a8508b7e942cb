package app.notification;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * The app's access to its status bar notifications, one per application context.
 */
public class NotificationHelper {
    private static NotificationHelper instance;

    public final Context context;

    private NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    /** Removes the app's notification with this id, if it is shown. */
    public void cancelNotification(int id) {
        NotificationManagerCompat.from(context).cancel(id);
    }
}
