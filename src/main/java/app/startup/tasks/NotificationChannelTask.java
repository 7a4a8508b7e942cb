/*
 * Creates the app's standard notification channel with high importance on Android 8.0 (API 26) and
 * later, titled with the alerts string. The task then completes in every case, also without an
 * activity or on older versions.
 */
package app.startup.tasks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;

import de.talnolor.common.R;

public class NotificationChannelTask extends StartupTask {

    public NotificationChannelTask(TaskCallback callback) {
        super(TaskType.HIGH, callback);
    }

    @Override
    public void run() {
        Context context = getActivity();

        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "de.talnolor.android.basis.notification.standardchannel";
            String channelName = context.getString(R.string.haf_nav_title_alerts);

            // Repeats the outer version check, which already holds here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_HIGH);

                if (notificationManager != null) {
                    // Android keeps an existing channel with this id, so running this on each
                    // start leaves a user's channel settings in place.
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }

        complete();
    }

}
