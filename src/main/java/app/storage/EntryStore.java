/*
 * Keeps cached connection results keyed by string. The connection JSON goes into one profile
 * store, and the request parameters and timestamp for each key go into a companion store named
 * with a ".meta" suffix. getEntry rebuilds an Entry from both stores, and putEntry splits one back
 * across them. removeEntry and putTimestamp keep the meta side in step. Both stores are looked up
 * again on every call rather than held.
 */
package app.storage;

import app.connection.ConnectionRequest;
import app.connection.json.ConnectionJson;
import app.events.request.ConnectionRequestBase;
import app.push.subscription.Connection;
import app.push.subscription.TalnolorDateTime;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class EntryStore {
    public final String name;

    public EntryStore(String name) {
        this.name = name;
    }

    public final Storage store() {
        return AppUtils.getProfileByName(name);
    }

    public Storage metaStore() {
        return AppUtils.getProfileByName(name + ".meta");
    }

    /**
     * For example, the key "abc" maps to "abc.requestParams" and "abc.timestamp" in the meta
     * store.
     */
    public final String requestParamsKey(String key) {
        return key + ".requestParams";
    }

    public final String timestampKey(String key) {
        return key + ".timestamp";
    }

    /**
     * Immutable snapshot of one cached key. timestamp and requestParams are null when the meta
     * store has no value for them.
     */
    public static final class Entry {
        final public String key;
        final public Connection cacheData;
        public final TalnolorDateTime timestamp;
        final public ConnectionRequest requestParams;

        public Entry(String key,
                                  Connection cacheData,
                                  TalnolorDateTime timestamp,
                                  ConnectionRequest requestParams) {
            this.key = key;
            this.cacheData = cacheData;
            this.timestamp = timestamp;
            this.requestParams = requestParams;
        }
    }

    public Entry getEntry(String key) {
        Storage storage = store();

        // Presence in the main store decides whether an entry exists. Meta keys alone do not make
        // an entry.
        if (!storage.contains(key)) {
            return null;
        }

        ConnectionRequest requestParams = null;
        // This parse is outside the try, so a failure here reaches the caller instead of dropping
        // the entry.
        String requestParamsJson = metaStore().getString(requestParamsKey(key));
        if (requestParamsJson != null) {
            requestParams = ConnectionRequestBase.fromJson(ConnectionRequest.class, requestParamsJson);
        }

        try {
            Connection cacheData = ConnectionJson.parseConnection(storage.getString(key));
            TalnolorDateTime timestamp = null;
            String timestampString = metaStore().getString(timestampKey(key));
            if (timestampString != null) {
                // The timestamp is stored as a decimal count of minutes, matching putTimestamp.
                // For example, "90" becomes TalnolorDateTime(90). A non-numeric value throws and
                // the entry is dropped below.
                timestamp = new TalnolorDateTime(Integer.parseInt(timestampString));
            }
            return new Entry(key, cacheData, timestamp, requestParams);
        } catch (Exception e) {
            // drop entries that can no longer be read
            e.printStackTrace();
            // Only the data key is removed; its meta keys stay in the meta store.
            storage.remove(key);
            return null;
        }
    }

    public void putEntry(Entry e) {
        store().putString(e.key, ConnectionJson.toJson(e.cacheData));
        // Null params remove any earlier params, so old params are not paired with new data.
        if (e.requestParams != null) {
            metaStore().putString(requestParamsKey(e.key), e.requestParams.toJson());
        } else {
            metaStore().remove(requestParamsKey(e.key));
        }
        putTimestamp(e.key, e.timestamp);
    }

    /**
     * Returns true only when the key existed and is gone after removal, and false for a missing
     * key. The timestamp is cleared; the request params are left in place.
     */
    public boolean removeEntry(String key) {
        Storage store = store();
        boolean success = false;
        if (store.contains(key)) {
            store.remove(key);
            putTimestamp(key, null);
            success = !store.contains(key);
        }
        return success;
    }

    public final void putTimestamp(String key, TalnolorDateTime date) {
        if (date != null) {
            metaStore().putString(timestampKey(key), String.valueOf(date.getMinutes()));
        } else {
            metaStore().remove(timestampKey(key));
        }
    }

    public List<String> listKeys() {
        ArrayList<String> result = new ArrayList<>();

        for (String key : store().keys()) {
            if ((key != null)) {
                result.add(key);
            }
        }

        return result;
    }
}
