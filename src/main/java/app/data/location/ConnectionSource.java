/*
 * Backs the connection cache with two EntryStores. favorite_connections holds the connections with
 * flag 2, and the shared ActiveConnectionStore holds those with flag 1. load merges both stores
 * into one entry with the combined flags, save puts or removes the connection in each store
 * according to its flags, and delete removes it from both.
 */
package app.data.location;

import app.push.subscription.Connection;
import app.storage.EntryStore;

import java.util.HashSet;
import java.util.Set;

public class ConnectionSource implements CacheStore<Connection> {
	public final EntryStore favoriteStore;
	public final ActiveConnectionStore activeStore;

	public ConnectionSource() {
		favoriteStore = new EntryStore("favorite_connections");
		// One ActiveConnectionStore is shared across sources, so its activeKey stays consistent.
		if (ActiveConnectionStore.instance == null) {
			ActiveConnectionStore.instance = new ActiveConnectionStore("active_connections");
		}
		activeStore = ActiveConnectionStore.instance;
	}

	@Override
	public Iterable<String> getKeys() {
		Set<String> keys = new HashSet<>(favoriteStore.listKeys());
		keys.addAll(activeStore.listKeys());
		return keys;
	}

	@Override
	public CacheEntry<Connection> load(String key) {
		EntryStore.Entry fav = favoriteStore.getEntry(key);
		EntryStore.Entry active = activeStore.getEntry(key);
		ConnectionEntry entry = null;

		if(fav != null || active != null) {
			// Example: a key found in both stores gets flags 2|1 = 3, and the favorite copy
			// supplies the data and start time.
			int flags = (fav != null ? 2 : 0)|(active != null ? 1 : 0);
			entry = new ConnectionEntry(key, fav!=null?fav.cacheData:active.cacheData);
			entry.startTime = fav!=null?fav.timestamp:active.timestamp;
			entry.setFlags(flags);
		}
		return entry;
	}

	@Override
	public void delete(String key) {
		favoriteStore.removeEntry(key);
		activeStore.removeEntry(key);
	}

	@Override
	public void save(CacheEntry<Connection> obj) {
		if (!(obj instanceof ConnectionItem)) {
			return;
		}
		ConnectionItem element = (ConnectionItem)obj;

		// The same stored entry goes to either store, with the start time as its timestamp.
		EntryStore.Entry stored = new EntryStore.Entry(element.getKey(), element.getData(), element.getStartTime(), null);

		if(element.hasFlag(2)) {
			favoriteStore.putEntry(stored);
		} else {
			favoriteStore.removeEntry(element.getKey());
		}
		if(element.hasFlag(1)) {
			activeStore.putEntry(stored);
		} else {
			activeStore.removeEntry(element.getKey());
		}
	}
}
