/*
 * Keeps up to ten serialized requests per request type in slots type.0 to type.9, with the newest
 * in slot 0. store reads them with load, puts the new one in front, trims the list and rewrites
 * every slot. Both methods lock the class, so two stores cannot interleave.
 */
package app.base.data.history;

import java.util.ArrayList;
import java.util.List;

import app.events.request.ConnectionRequestBase;
import app.storage.Storage;
import app.util.AppUtils;

/**
 * The requests searched last, newest first (at most MAX_ENTRIES, a repeated request moves to the
 * front), kept in the "requestcache" storage by request type.
 */
public final class RequestCache {

    public static final String NAME = "requestcache";
    public static final int MAX_ENTRIES = 10;

    private RequestCache() {
    }

    public static synchronized void store(ConnectionRequestBase request) {
        Storage storage = AppUtils.getProfileByName(NAME);
        String type = request.getTypeName();
        String serialized = request.serialize();
        List<String> entries = load(storage, type);
        // An equal earlier entry is moved rather than doubled: a request at index 3 goes to 0 and
        // entries 0 to 2 shift down. With ten entries and a new request, the oldest is dropped.
        entries.remove(serialized);
        entries.add(0, serialized);
        while (entries.size() > MAX_ENTRIES) {
            entries.remove(entries.size() - 1);
        }
        for (int i = 0; i < MAX_ENTRIES; i++) {
            if (i < entries.size()) {
                storage.putString(type + "." + i, entries.get(i));
            } else {
                storage.remove(type + "." + i);
            }
        }
    }

    public static synchronized List<String> load(Storage storage, String type) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < MAX_ENTRIES; i++) {
            String entry = storage.getString(type + "." + i);
            if (entry != null) {
                entries.add(entry);
            }
        }
        return entries;
    }
}
