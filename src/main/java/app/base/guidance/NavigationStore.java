package app.base.guidance;

import android.content.Context;
import android.content.SharedPreferences;

import app.connection.ConnectionRequest;
import app.connection.json.ConnectionJson;
import app.push.subscription.Connection;

/**
 * Keeps the connection being navigated, its request and the navigation's saved state in the
 * "navigation" preferences, so a navigation can be continued after the app was ended. Removals
 * are collected and written by {@link #commitChanges()}.
 */
public class NavigationStore {

    public static final String PREFS_NAME = "navigation";
    public static final String KEY_CONNECTION = "connection";
    public static final String KEY_REQUEST = "request";
    public static final String KEY_STATE = "state";

    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;
    public final ConnectionStorage storage;

    public NavigationStore(Context context) {
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.editor = preferences.edit();
        this.storage = new ConnectionStorage();
    }

    /** Stores the connection and its request at once. */
    public void saveConnection(Connection connection, ConnectionRequest request) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(KEY_CONNECTION, ConnectionJson.toJson(connection));
        if (request != null) {
            edit.putString(KEY_REQUEST, request.serialize());
        } else {
            edit.remove(KEY_REQUEST);
        }
        edit.apply();
    }

    public void removeSavedState() {
        editor.remove(KEY_STATE);
    }

    public void commitChanges() {
        editor.apply();
    }

    /** The stored connection part. */
    public class ConnectionStorage {

        public void deleteConnection() {
            editor.remove(KEY_CONNECTION);
            editor.remove(KEY_REQUEST);
        }
    }
}
