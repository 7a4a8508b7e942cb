/*
 * Holds a trip's connection, its search request and one alarm setting per event (an enabled flag
 * plus minutes) for boarding, changing, leaving and checking out. create takes the id from
 * ReminderStorage.nextId. toJson and fromJson turn a reminder into the JSON object ReminderStorage
 * keeps under that id, and back. Trips are matched through the connection's reconstruction key,
 * which getKey and isFor compare.
 */
package app.pushservice.reminder;

import android.content.Context;

import app.connection.ConnectionRequest;
import app.connection.json.ConnectionJson;
import app.events.request.ConnectionRequestBase;
import app.push.subscription.Connection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An alarm for a trip: how many minutes before boarding, changing and leaving (and after arriving,
 * to check out) the user is to be reminded. Stored as JSON by ReminderStorage.
 */
public class Reminder {

    /**
     * What the reminder is for. The notification receiver picks its handler by the position.
     */
    public enum ReminderType {
        /**
         * DEFAULT is also the value fromJson falls back to for a missing or unknown type. Stored
         * reminders keep their type by name, so reordering constants does not change them, but it
         * does shift the positions the receiver relies on.
         */
        DEFAULT,
        CONNECTION_REMINDER,
        ACTIVE_CONNECTION_ALERT
    }

    /**
     * Also sets the alarms' request codes in ReminderStorage (id * 4 + alarm number), so it must
     * stay stable once alarms are scheduled.
     */
    public int id;
    public Connection connection;
    public ConnectionRequest request;
    public ReminderType type = ReminderType.CONNECTION_REMINDER;
    /**
     * Each enabled flag pairs with the minutes field below it. All start false and 0, so create
     * yields a reminder with no alarm set.
     */
    public boolean boardEnabled;
    public int boardMinutes;
    public boolean changeEnabled;
    public int changeMinutes;
    public boolean leaveEnabled;
    public int leaveMinutes;
    public boolean checkOutEnabled;
    public int checkOutMinutes;

    public Reminder(int id, Connection connection, ConnectionRequest request, ReminderType type) {
        this.id = id;
        this.connection = connection;
        this.request = request;
        this.type = type;
    }

    /**
     * A new reminder for the trip with a fresh id and no alarm set yet.
     */
    public static Reminder create(Context context, Connection connection, ConnectionRequest request, ReminderType type) {
        // nextId advances the stored counter, so each call uses up an id even if the reminder is
        // never saved.
        return new Reminder(ReminderStorage.nextId(context), connection, request, type);
    }

    /**
     * The key that tells trips apart.
     */
    public String getKey() {
        // Null without a connection. isFor is then false for every connection, so two keyless
        // reminders never match each other.
        return connection != null ? connection.getReconstructionKey() : null;
    }

    public boolean isFor(Connection other) {
        // True only when both keys exist and are equal strings; a null other gives false.
        return other != null && getKey() != null && getKey().equals(other.getReconstructionKey());
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("type", type.name());
        json.put("connection", ConnectionJson.toJson(connection));
        // The request is optional; fromJson reads an absent "request" key back as a null request.
        if (request != null) {
            json.put("request", request.serialize());
        }
        // Every alarm field is written. fromJson's opt reads turn a field that is missing into
        // false or 0.
        json.put("boardEnabled", boardEnabled);
        json.put("boardMinutes", boardMinutes);
        json.put("changeEnabled", changeEnabled);
        json.put("changeMinutes", changeMinutes);
        json.put("leaveEnabled", leaveEnabled);
        json.put("leaveMinutes", leaveMinutes);
        json.put("checkOutEnabled", checkOutEnabled);
        json.put("checkOutMinutes", checkOutMinutes);
        return json;
    }

    public static Reminder fromJson(JSONObject json) {
        ConnectionRequest request = json.has("request")
                ? ConnectionRequestBase.deserialize(ConnectionRequest.class, json.optString("request")) : null;
        ReminderType type;
        // A missing or unknown name makes valueOf throw, so the reminder loads with DEFAULT
        // instead of failing.
        try {
            type = ReminderType.valueOf(json.optString("type"));
        } catch (IllegalArgumentException e) {
            type = ReminderType.DEFAULT;
        }
        // An absent id reads as 0.
        Reminder reminder = new Reminder(json.optInt("id"), ConnectionJson.parseConnection(json.optString("connection")), request, type);
        reminder.boardEnabled = json.optBoolean("boardEnabled");
        reminder.boardMinutes = json.optInt("boardMinutes");
        reminder.changeEnabled = json.optBoolean("changeEnabled");
        reminder.changeMinutes = json.optInt("changeMinutes");
        reminder.leaveEnabled = json.optBoolean("leaveEnabled");
        reminder.leaveMinutes = json.optInt("leaveMinutes");
        reminder.checkOutEnabled = json.optBoolean("checkOutEnabled");
        reminder.checkOutMinutes = json.optInt("checkOutMinutes");
        return reminder;
    }
}
