/*
 * Handles the pause-today button from push notifications on a worker thread. It checks the action,
 * cancels the notification whose id is the numeric "sid", takes a partial wake lock, and starts a
 * snooze task with snoozeToday set and a PauseTodayCallback for progress.
 */
package de.talnolor.notification.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import app.core.push.alert.PauseTodayCallback;
import app.push2.PushSnoozeTask;
import app.net.http.HttpRequester;

public class PushNotificationService extends IntentService {

    /**
     * Created once per service instance and acquired on every handled intent.
     */
    public PowerManager.WakeLock wl;

    public PushNotificationService() {
        super("PushNotificationService");
    }

    @Override
    public void onHandleIntent(Intent intent) {

        try {
            // Any failure, including a null action that makes the string switch throw, is
            // swallowed here.
            pauseNotificationToday(intent);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public final void pauseNotificationToday(final Intent intent) throws Exception {

        String action = intent.getAction();
        // Only PAUSE_NOTIFICATION_TODAY is accepted; any other action ends the call before
        // anything is cancelled.
        switch (action) {
            case "de.talnolor.notification.NotificationAction.PAUSE_NOTIFICATION_TODAY":
                break;
            default:
                throw new Exception("Unknown intent action: " + intent.getAction());
        }

        final String pushId = intent.getStringExtra("sid");
        try {
            // The push id must parse as an int, for example "42" cancels notification 42; a null
            // or non-numeric id is rethrown as an invalid subscription.
            Integer notificationId = Integer.parseInt(pushId);
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.cancel(notificationId);
        } catch (NumberFormatException e) {
            throw new Exception("Invalid subscription ID: " + pushId);
        }

        if (wl == null) {
            final PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, PushNotificationService.class.getName());
        }
        wl.acquire();

        HttpRequester config = new HttpRequester(this);
        PushSnoozeTask task = new PushSnoozeTask(this, config);
        PauseTodayCallback callback = new PauseTodayCallback(this);
        // The task fields are set before the thread starts, so the task sees them when it runs.
        task.snoozeToday = true;
        task.progress = callback;
        task.pushId = pushId;
        new Thread(task).start();
    }
}
