package app.pushservice.manager;

import android.content.Context;
import android.content.Intent;

import app.push.subscription.Connection;
import app.push.subscription.Leg;
import app.push.subscription.Stopover;
import app.push.subscription.TalnolorDateTime;
import app.pushservice.reminder.Reminder;
import app.pushservice.reminder.ReminderStorage;

import de.talnolor.notification.service.ConnectionAlertNotificationReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The user's trip reminders: adds, changes and removes them and sets their alarms (minutes before
 * boarding, the first change and leaving, and after arriving to check out).
 */
public class ReminderManager {
    public static final long MINUTE = 60 * 1000L;

    public static ReminderManager instance;

    public final Context context;

    public ReminderManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ReminderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReminderManager(context);
        }
        return instance;
    }

    /**
     * All reminders, including the alerts of a running guidance.
     */
    public synchronized List<Reminder> getAll() {
        return ReminderStorage.loadAll(context);
    }

    public List<Reminder> getAllReminders() {
        return getAll();
    }

    /**
     * The reminders the user set for trips (shown in the alert center).
     */
    public synchronized List<Reminder> getReminders() {
        List<Reminder> reminders = new ArrayList<>();
        for (Reminder reminder : getAll()) {
            if (reminder.type == Reminder.ReminderType.CONNECTION_REMINDER) {
                reminders.add(reminder);
            }
        }
        return reminders;
    }

    public synchronized boolean hasReminder(Connection connection) {
        for (Reminder reminder : getReminders()) {
            if (reminder.isFor(connection)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the reminder and sets its alarms.
     */
    public synchronized void add(Reminder reminder) {
        ReminderStorage.save(context, reminder);
        schedule(reminder);
    }

    /**
     * Stores the reminder (if save), replacing the reminders for the same trip (if replace), and
     * sets its alarms unless all alerts are paused.
     */
    public synchronized void schedule(Reminder reminder, boolean save, boolean replace, boolean paused) {
        if (replace) {
            for (Reminder other : getAll()) {
                if (other.id != reminder.id && other.type == reminder.type && other.isFor(reminder.connection)) {
                    delete(other);
                }
            }
        }
        if (save) {
            ReminderStorage.save(context, reminder);
        }
        ReminderStorage.unschedule(context, reminder.id);
        if (!paused) {
            schedule(reminder);
        }
    }

    public void update(Reminder reminder, boolean save, boolean replace, boolean paused) {
        schedule(reminder, save, replace, paused);
    }

    public synchronized void delete(Reminder reminder) {
        ReminderStorage.unschedule(context, reminder.id);
        ReminderStorage.delete(context, reminder.id);
    }

    public void remove(Reminder reminder) {
        delete(reminder);
    }

    /**
     * Removes the reminders for the trip.
     */
    public synchronized void remove(Connection connection) {
        for (Reminder reminder : getAll()) {
            if (reminder.isFor(connection)) {
                delete(reminder);
            }
        }
    }

    /**
     * The alert of a running guidance for the trip (an alarm before leaving), null without trip.
     */
    public Reminder createForConnection(Connection connection) {
        if (connection == null || connection.getSectionCount() == 0) {
            return null;
        }
        Reminder reminder = Reminder.create(context, connection, null, Reminder.ReminderType.ACTIVE_CONNECTION_ALERT);
        reminder.leaveEnabled = true;
        reminder.leaveMinutes = 2;
        ReminderStorage.save(context, reminder);
        return reminder;
    }

    /**
     * Sets the reminder's alarms that lie in the future.
     */
    public synchronized void schedule(Reminder reminder) {
        Connection connection = reminder.connection;
        if (connection == null || connection.getSectionCount() == 0) {
            return;
        }
        Leg first = connection.getSection(0);
        Leg last = connection.getSection(connection.getSectionCount() - 1);
        if (reminder.boardMinutes > 0 || reminder.boardEnabled) {
            set(reminder, 0, time(connection, first, true), reminder.boardMinutes * MINUTE, first.getDepartureStop());
        }
        if ((reminder.changeMinutes > 0 || reminder.changeEnabled) && connection.getSectionCount() > 1) {
            Leg change = connection.getSection(1);
            set(reminder, 1, time(connection, change, true), reminder.changeMinutes * MINUTE, change.getDepartureStop());
        }
        if (reminder.leaveMinutes > 0 || reminder.leaveEnabled) {
            set(reminder, 2, time(connection, last, false), reminder.leaveMinutes * MINUTE, last.getArrivalStop());
        }
        if (reminder.checkOutMinutes > 0 || reminder.checkOutEnabled) {
            set(reminder, 3, time(connection, last, false), -reminder.checkOutMinutes * MINUTE, last.getArrivalStop());
        }
    }

    public static long time(Connection connection, Leg leg, boolean departure) {
        TalnolorDateTime time = app.util.AppUtils.getStopDateTime(connection, leg, departure);
        return time != null ? time.getLocalMillis() : 0;
    }

    /**
     * Sets one alarm of the reminder the given time before the stop's time, telling the stop and
     * time it is about.
     */
    public void set(Reminder reminder, int alarm, long stopTime, long before, Stopover stop) {
        long time = stopTime - before;
        if (time <= System.currentTimeMillis()) {
            return;
        }
        String place = stop != null && stop.getLocation() != null ? stop.getLocation().getName() : "";
        TalnolorDateTime at = new TalnolorDateTime(new Date(stopTime));
        Intent intent = new Intent(context, ConnectionAlertNotificationReceiver.class)
                .putExtra("de.talnolor.android.notification.extra.ALERT_TYPE", reminder.type.name())
                .putExtra("de.talnolor.android.notification.extra.ID", reminder.id)
                .putExtra("de.talnolor.android.notification.extra.RECONSTRUCTION_KEY", reminder.getKey())
                .putExtra("de.talnolor.android.notification.extra.TITLE", context.getString(de.talnolor.android.R.string.haf_app_name))
                .putExtra("de.talnolor.android.notification.extra.TEXT", place + " " + at.formatTime());
        ReminderStorage.schedule(context, reminder.id, alarm, time, intent);
    }
}
