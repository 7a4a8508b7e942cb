package app.core.push.model;

import app.connection.ConnectionRequest;
import app.push.subscription.Connection;

/**
 * A connection alert: when and how the user wants to be alerted about a connection. Stored as
 * the "#=#"-joined text that ConnectionAlertStorage writes, in this field order.
 */
public class Reminder {

    public static final String SEPARATOR = "#=#";

    public final Connection connection;
    public final ConnectionRequest request;

    /** Which point of the connection the alert is for, e.g. the departure. */
    public String point;
    public boolean enabled;
    public boolean vibrate;
    public boolean sound;
    public boolean light;
    public boolean repeat;
    public int repeatMinutes;
    public boolean notify;
    public boolean silent;
    public boolean wakeup;
    public int snoozeMinutes;
    public boolean vibrateOnce;
    public int volume;
    public boolean persistent;
    public boolean highPriority;
    public int priority;
    public boolean active;
    public int offsetMinutes;

    /**
     * Reads the stored text; fields missing at its end keep their defaults (off, 0).
     */
    public Reminder(Connection connection, ConnectionRequest request, String stored) {
        this.connection = connection;
        this.request = request;
        String[] parts = stored.split(SEPARATOR, -1);
        point = part(parts, 0);
        enabled = flag(parts, 1);
        vibrate = flag(parts, 2);
        sound = flag(parts, 3);
        light = flag(parts, 4);
        repeat = flag(parts, 5);
        repeatMinutes = number(parts, 6);
        notify = flag(parts, 7);
        silent = flag(parts, 8);
        wakeup = flag(parts, 9);
        snoozeMinutes = number(parts, 10);
        vibrateOnce = flag(parts, 11);
        volume = number(parts, 12);
        persistent = flag(parts, 13);
        highPriority = flag(parts, 14);
        priority = number(parts, 15);
        active = flag(parts, 16);
        offsetMinutes = number(parts, 17);
    }

    public static String part(String[] parts, int index) {
        return index < parts.length ? parts[index] : null;
    }

    public static boolean flag(String[] parts, int index) {
        return "1".equals(part(parts, index));
    }

    public static int number(String[] parts, int index) {
        String value = part(parts, index);
        if (value == null || value.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
