/*
 * Keeps reminder settings for a connection in three stores, all keyed by the connection's
 * checksum: the connection entry with its request, one joined string of alert values, and the
 * serialized request params. saveAlert writes all three. loadAlert rebuilds a Reminder only when
 * both the entry and the alert string exist. removeAlert clears the checksum key and the
 * reconstruction key from every store.
 */
package app.push3;

import app.push.subscription.Connection;
import app.events.request.ConnectionRequestBase;
import app.connection.ConnectionRequest;
import app.core.push.model.Reminder;
import app.storage.EntryStore;
import app.storage.Storage;
import app.util.AppUtils;

/**
 * Saves and loads the params of connection alerts from/into persistant storage
 */
public class ConnectionAlertStorage {

    public static ConnectionAlertStorage instance;
    public final Storage alerts = AppUtils.getProfileByName("connectionAlertStorage_alerts");
    public final EntryStore connections = new EntryStore("connectionAlertStorage_connection");
    public final Storage requestParams = AppUtils.getProfileByName("connectionAlertStorage_reqParams");

    /**
     * Checks only the alert-string store, so a connection counts as active even if its connection
     * entry is missing; a null connection gives false.
     */
    public boolean isAlertActive(Connection con) {
        return (con != null && alerts.contains(con.getChecksum()));
    }

    /**
     * Gives null for a null id, or when either the connection entry or the alert string is absent;
     * the request params are read only once both exist.
     */
    public final Reminder loadAlert(String id) {
        if (id == null) return null;

        EntryStore.Entry e = connections.getEntry(id);
        Reminder result = null;
        String pt = alerts.getString(id);
        if (e != null && pt != null) {
            final ConnectionRequest reqParams = ConnectionRequestBase.deserialize(ConnectionRequest.class, requestParams.getString(id));
            result = new Reminder(e.cacheData, reqParams, pt);
        }
        return result;
    }

    /**
     * Clears the checksum key and the reconstruction key in all three stores. The connection must
     * not be null.
     */
    public void removeAlert(Connection con) {
        String id = con.getChecksum();
        connections.removeEntry(id);
        alerts.remove(id);
        requestParams.remove(id);
        String id2 = con.getReconstructionKey();
        connections.removeEntry(id2);
        alerts.remove(id2);
        requestParams.remove(id2);
    }

    /**
     * Throws before anything is written when the connection is null, so a rejected reminder leaves
     * the stores unchanged.
     */
    public void saveAlert(Reminder a) {
        if (a.connection == null) {
            throw new IllegalArgumentException("Connection in ConnectionAlert must not be null");
        }
        final String id = a.connection.getChecksum();
        connections.putEntry(new EntryStore.Entry(id, a.connection, null, a.request));
        // The order of this array sets the position of each value in the stored string; booleans
        // are written as "1" or "0" and numbers as decimal text.
        String[] parts = {
                a.point.toString(),
                a.enabled ? "1" : "0",
                a.vibrate ? "1" : "0",
                a.sound ? "1" : "0",
                a.light ? "1" : "0",
                a.repeat ? "1" : "0",
                String.valueOf(a.repeatMinutes),
                a.notify ? "1" : "0",
                a.silent ? "1" : "0",
                a.wakeup ? "1" : "0",
                String.valueOf(a.snoozeMinutes),
                a.vibrateOnce ? "1" : "0",
                String.valueOf(a.volume),
                a.persistent ? "1" : "0",
                a.highPriority ? "1" : "0",
                String.valueOf(a.priority),
                a.active ? "1" : "0",
                String.valueOf(a.offsetMinutes)
        };
        // Join all parts with the "#=#" separator
        String joined = "";
        // The bound 18 must match the array length. The separator goes only between parts, so "A",
        // "1" and "0" become "A#=#1#=#0".
        for (int i = 0; i < 18; i++) {
            String part = parts[i];
            if (joined.length() > 0) {
                joined = joined + "#=#";
            }
            joined = joined + part;
        }
        // Overwrites any alert string saved earlier for the same checksum.
        alerts.putString(id, joined);
        // Without a request any value already stored under this id is removed.
        if (a.request != null) {
            requestParams.putString(id, a.request.serialize());
        } else {
            requestParams.remove(id);
        }
    }

}
