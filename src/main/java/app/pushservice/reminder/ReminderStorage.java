/*
 * Keeps all state in one private SharedPreferences file: an id counter plus one "reminder.<id>"
 * JSON string per reminder. save, delete and loadAll manage those entries. schedule and unschedule
 * arm and cancel alarms through alarm, which derives the request code and action from the id and
 * alarm number, so the same pair always rebuilds a matching PendingIntent. delete removes only the
 * entry; its alarms are cancelled by unschedule.
 */
package app.pushservice.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import de.talnolor.notification.service.ConnectionAlertNotificationReceiver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the reminders (one JSON entry per id) and their alarms: each reminder has up to four
 * alarms (board, change, leave, check out), each a broadcast to the alert notification receiver.
 */
public final class ReminderStorage {
    public static final String PREFERENCES = "reminders";
    public static final String KEY_NEXT_ID = "next_id";
    /**
     * Stride of the request codes. Changing it remaps every code, so alarms set earlier could no
     * longer be found to cancel.
     */
    public static final int ALARMS_PER_REMINDER = 4;

    private ReminderStorage() {
    }

    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads in this process never get the same id. The first call returns 1
     * and stores 2.
     */
    public static synchronized int nextId(Context context) {
        SharedPreferences prefs = preferences(context);
        int id = prefs.getInt(KEY_NEXT_ID, 1);
        // apply writes to disk later, but the in-memory preferences hold the new value at once, so
        // the next call here already sees it.
        prefs.edit().putInt(KEY_NEXT_ID, id + 1).apply();
        return id;
    }

    public static void save(Context context, Reminder reminder) {
        try {
            // The key prefix must match the filter in loadAll.
            preferences(context).edit().putString("reminder." + reminder.id, reminder.toJson().toString()).apply();
        } catch (Exception e) {
            // A JSON failure becomes an unchecked exception, so callers need not handle
            // JSONException.
            throw new IllegalStateException("reminder " + reminder.id + " not storable", e);
        }
    }

    public static void delete(Context context, int id) {
        preferences(context).edit().remove("reminder." + id).apply();
    }

    public static List<Reminder> loadAll(Context context) {
        // The list follows the iteration order of the map from getAll, not id order.
        List<Reminder> reminders = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences(context).getAll().entrySet()) {
            // The prefix and type checks skip the integer next_id entry.
            if (entry.getKey().startsWith("reminder.") && entry.getValue() instanceof String) {
                try {
                    reminders.add(Reminder.fromJson(new JSONObject((String) entry.getValue())));
                } catch (Exception ignored) {
                    // an unreadable entry is skipped
                }
            }
        }
        return reminders;
    }

    /**
     * The alarm of the reminder with the given number (0 board, 1 change, 2 leave, 3 check out).
     */
    public static PendingIntent alarm(Context context, int id, int alarm, Intent content) {
        // A supplied intent gets its action overwritten too, so both paths share one action per id
        // and alarm.
        Intent intent = content != null ? content : new Intent(context, ConnectionAlertNotificationReceiver.class);
        intent.setAction("de.talnolor.android.notification.REMINDER." + id + "." + alarm);
        // Example: id 3, alarm 2 gives request code 14. Codes never collide because alarm stays
        // below 4. FLAG_UPDATE_CURRENT replaces the extras of an existing matching alarm.
        return PendingIntent.getBroadcast(context, id * ALARMS_PER_REMINDER + alarm, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void schedule(Context context, int id, int alarm, long time, Intent content) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            // Wall-clock milliseconds; RTC_WAKEUP wakes the device. Without an AlarmManager
            // nothing is scheduled.
            manager.set(AlarmManager.RTC_WAKEUP, time, alarm(context, id, alarm, content));
        }
    }

    /**
     * Cancels all alarms of the reminder.
     */
    public static void unschedule(Context context, int id) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager == null) {
            return;
        }
        for (int alarm = 0; alarm < ALARMS_PER_REMINDER; alarm++) {
            // Matching ignores extras, so an empty receiver intent with the same code and action
            // finds the alarm.
            manager.cancel(alarm(context, id, alarm, null));
        }
    }
}
