package app.data.location;

import app.events.request.ConnectionRequestBase;

/**
 * Caches are created on first use. Both filtered caches share one ConnectionStore.
 */
public class CacheRegistry {

	public static ConnectionStore connectionStore;
	public static Cache<ConnectionRequestBase> relationCache;
	public static Cache<ConnectionRequestBase> favoriteCache;

	/**
	 * Holds only ConnectionRequest entries, through ConnectionFilter.
	 */
	public static Cache<ConnectionRequestBase> getRelationCache() {
		if(relationCache == null) {
			relationCache = new FilteredCache<>(getConnectionStore(), ConnectionFilter.INSTANCE);
		}
		return relationCache;
	}

	/**
	 * Holds only StationInputConnectionRequest entries, through RelationFilter.
	 */
	public static Cache<ConnectionRequestBase> getFavoriteCache() {
		if(favoriteCache == null) {
			favoriteCache = new FilteredCache<>(getConnectionStore(), RelationFilter.INSTANCE);
		}
		return favoriteCache;
	}

	public static ConnectionStore getConnectionStore() {
		if(connectionStore == null) {
			connectionStore = new ConnectionStore();
		}
		return connectionStore;
	}

	public static RequestEntry getEntry(ConnectionRequestBase params) {
		return getConnectionStore().getEntry(params);
	}
}
