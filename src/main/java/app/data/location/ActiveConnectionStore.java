package app.data.location;

import app.common.AppUtils;
import app.storage.EntryStore;
import app.sync.ConnectionSync;

import java.util.ArrayList;

/**
 * Keeps at most one active entry. activeKey names it and starts as the first stored key, if any.
 */
public class ActiveConnectionStore extends EntryStore {
	public String activeKey;
	public static ActiveConnectionStore instance;

	public ActiveConnectionStore(String preferenceKey) {
		super(preferenceKey);
		ArrayList<String> keys = (ArrayList<String>)getKeys();
		if(keys.size() > 0) {
			activeKey = keys.get(0);
		}
	}

	@Override
	public boolean remove(String key) {
		// Only the active key can be removed; any other key returns false and stays stored.
		if(activeKey != null && activeKey.equals(key)) {
			boolean foundEntry = super.remove(key);
			if(foundEntry) {
				activeKey = null;
			}
			return foundEntry;
		}
		return false;
	}

	@Override
	public void put(Entry entry) {
		// Removes the previous active entry so only the new one remains.
		if(activeKey != null) {
			remove(activeKey);
		}
		super.put(entry);
		if(AppUtils.hasWear()) {
			ConnectionSync.instance.update(entry.connection, null);
		}
		activeKey = entry.key;
	}
}
