/*
 * Keeps the followed connection in an EntryStore. putEntry first removes the entry under
 * activeKey, stores the new one and sends it on when AppUtils.hasWear() is true. removeEntry
 * deletes a key only when it is the active one.
 */
package app.data.location;

import app.common.AppUtils;
import app.storage.EntryStore;
import app.wear.WearSync;

import java.util.ArrayList;

public class ActiveConnectionStore extends EntryStore {
	public String activeKey;
	public static ActiveConnectionStore instance;

	public ActiveConnectionStore(String preferenceKey) {
		super(preferenceKey);
		// On load the first listed key becomes active; an empty store leaves activeKey null.
		ArrayList<String> keys = (ArrayList<String>)listKeys();
		if(keys.size() > 0) {
			activeKey = keys.get(0);
		}
	}

	@Override
	public boolean removeEntry(String key) {
		if(activeKey != null && activeKey.equals(key)) {
			boolean foundEntry = super.removeEntry(key);
			if(foundEntry) {
				activeKey = null;
			}
			return foundEntry;
		}
		return false;
	}

	@Override
	public void putEntry(Entry entry) {
		if(activeKey != null) {
			removeEntry(activeKey);
		}
		super.putEntry(entry);
		if(AppUtils.hasWear()) {
			WearSync.instance.sendConnection(entry.cacheData, null);
		}
		activeKey = entry.key;
	}
}
