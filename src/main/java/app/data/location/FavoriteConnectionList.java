/*
 * View of the connections with flag 1, the followed one. removeAll and clear do nothing. Removing
 * the followed connection, or following a new one, clears flag 1 from every current entry and
 * restarts LocationSync.
 */
package app.data.location;

import app.push.subscription.Connection;

import java.util.List;

public class FavoriteConnectionList extends ConnectionCacheList {

	public FavoriteConnectionList() {
		super(1);
	}

	@Override
	public void removeAll(final List<Connection> items) {
		//disabled
	}

	@Override
	public void remove(Connection id) {
		if (getEntry(id) != null) {
			updateFlags();
		}
	}

	@Override
	public void clear() {
		//disabled
	}

	@Override
	public void updateFlags() {
		super.updateFlags();
		app.wear.LocationSync.start();
	}

	@Override
	public void merge(ConnectionCacheManager.ConnectionBundle bundle) {
		// Only a connection that differs from the followed one displaces it; merging the followed
		// connection again just updates it.
		if (getItems().size() > 0 && getEntry(bundle.connection) == null) {
			updateFlags();
		}
		super.merge(bundle);
	}

	public CacheEntry<Connection> getFirst() {
		List<CacheEntry<Connection>> items = getItems();
		return items.size() > 0 ? items.get(0) : null;
	}

}
