/*
 * Schedules widget refreshes with AlarmManager and starts immediate updates by launching the
 * widget service directly. reschedule uses the stored widget requests and two preferences to
 * decide whether one one-shot alarm should exist. That alarm fires a broadcast to WidgetIds, and
 * cancel removes it through an equal PendingIntent from buildPendingIntent.
 */
package app.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import app.events.request.ConnectionRequestBase;
import app.storage.SharedPrefsStorage;
import app.storage.Storage;
import app.util.AppUtils;
import app.widget2.WidgetIds;

public class AlarmWidgetScheduler implements WidgetScheduler {

    public final Context context;

    /**
     * Initializes scheduler.
     *
     * @param context Context, used to start update services.
     */
    public AlarmWidgetScheduler(Context context) {
        this.context = context;
    }

    @Override
    public void cancel() {
        // getSystemService may return null, and then nothing is cancelled.
        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            manager.cancel(buildPendingIntent());
        }
    }

    @Override
    public void scheduleDefault() {
        scheduleJob(WidgetIds.getIds(context), false);
    }

    @Override
    public void reschedule() {
        SharedPreferences prefs = context.getSharedPreferences("prefer", Context.MODE_PRIVATE);
        boolean hadRequests = false;

        // Stops at the first widget whose stored string decodes to a request, since one is enough
        // to keep updates going.
        int[] ids = WidgetIds.getIds(context);
        if (ids.length > 0) {
            Storage storage = AppUtils.getProfileByName("widgetdata");

            for (int id : ids) {
                String key = String.valueOf(id);
                ConnectionRequestBase request = ConnectionRequestBase.decode(((SharedPrefsStorage)storage).getString(key));
                if (request != null) {
                    hadRequests = true;
                    break;
                }
            }
        }


        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // 'active' and 'screen' count as true when unset. Cancelling first leaves at most one
        // pending alarm, and RTC alarms fire at wall-clock time without waking the device.
        if (hadRequests && prefs.getBoolean("active", true) && prefs.getBoolean("screen", true)) {
            cancel();
            manager.set(AlarmManager.RTC, WidgetUpdater.getNextUpdateTime(context), buildPendingIntent());
        }

        // If only 'screen' is off while requests exist, neither branch runs and an earlier alarm
        // is left in place.
        if (!prefs.getBoolean("active", true) || !hadRequests) {
            cancel();
        }
    }


    @Override
    public void scheduleJob(int[] widgetId, boolean foreground) {
        try {
            // The service is loaded by name, so when the class is absent the update is only logged
            // and nothing is started.
            Class<? extends Service> clazz = Class.forName("app.widget2.WidgetService").asSubclass(Service.class);
            Intent intent = new Intent(context, clazz);
            intent.putExtra("appWidgetId", widgetId);
            context.startService(intent);
        } catch (ClassNotFoundException e) {
            Log.i("Widget Scheduler", "widget service not found");
        }
    }

    /**
     * Request code 0 with a fixed target and action makes every call yield a matching
     * PendingIntent, which cancel relies on to find the alarm.
     */
    public final PendingIntent buildPendingIntent() {
        Intent intent = new Intent(context, WidgetIds.class);
        intent.setAction("widget.extra");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

}
