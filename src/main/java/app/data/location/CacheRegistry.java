package app.data.location;

import app.events.request.ConnectionRequestBase;
import app.prefs.StorageProvider;
import app.push.subscription.Connection;
import app.push.subscription.TalnolorDateTime;
import app.wear.LocationSync;
import de.talnolor.data.Location;

/**
 * The caches of stored requests, locations and connections, created on first use. The relation
 * and favorite caches share one ConnectionStore. Saved trips are the connections with flag 2, the
 * active (followed) connection has flag 1; both are entries of one connection cache. The location
 * cache is the location history; the station cache is its part of stops.
 */
public class CacheRegistry {

	public static ConnectionStore connectionStore;
	public static Cache<ConnectionRequestBase> relationCache;
	public static Cache<ConnectionRequestBase> favoriteCache;

	public static final int FLAG_ACTIVE = 1;
	public static final int FLAG_SAVED = 2;

	public static ConnectionCacheManager connectionCache;
	public static ConnectionCacheList savedConnections;
	public static FavoriteConnectionList activeConnections;
	public static History history;
	public static FilteredCache<Location> stationCache;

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

	public static synchronized ConnectionCacheManager getConnectionCache() {
		if (connectionCache == null) {
			connectionCache = new ConnectionCacheManager();
		}
		return connectionCache;
	}

	/** The saved trips. */
	public static synchronized ConnectionCacheList getPrimary() {
		if (savedConnections == null) {
			savedConnections = new ConnectionCacheList(FLAG_SAVED);
		}
		return savedConnections;
	}

	/** The active connection. */
	public static synchronized FavoriteConnectionList getSecondary() {
		if (activeConnections == null) {
			activeConnections = new FavoriteConnectionList();
		}
		return activeConnections;
	}

	public static FavoriteConnectionList getFavorites() {
		return getSecondary();
	}

	public static FilteredCache<Connection> getCache() {
		return getPrimary();
	}

	/** All stored connections. */
	public static ConnectionCacheManager getTripCache() {
		return getConnectionCache();
	}

	public static boolean isStored(Connection connection) {
		return connection != null && getPrimary().getEntry(connection) != null;
	}

	/** Saves the trip, starting at the given time. */
	public static void store(Connection connection, TalnolorDateTime start) {
		getPrimary().merge(new ConnectionCacheManager.ConnectionBundle(null, connection, start));
	}

	/** Removes the trip from the saved trips; with sync set, the watch gets the saved places again. */
	public static void remove(Connection connection, boolean sync) {
		getPrimary().remove(connection);
		if (sync) {
			LocationSync.start();
		}
	}

	public static synchronized History getInstance() {
		if (history == null) {
			history = new History(new LocationHistory(StorageProvider.newStore("location_history")));
		}
		return history;
	}

	/** The location history. */
	public static LocationHistory getLocationCache() {
		return getInstance().cacheStore;
	}

	public static LocationHistory getLocationStore() {
		return getLocationCache();
	}

	/** The stops (type 1) of the location history. */
	public static synchronized FilteredCache<Location> getStationCache() {
		if (stationCache == null) {
			stationCache = new FilteredCache<>(getLocationCache(), entry -> entry.getData() != null && entry.getData().getType() == 1);
		}
		return stationCache;
	}

	/** The stored trip and board requests. */
	public static ConnectionStore getJourneyStore() {
		return CacheRegistry.getConnectionStore();
	}

	/** Takes the location into the history, as its newest entry. */
	public static void store(Location location) {
		if (location != null && location.getType() != 98) {
			getLocationCache().add(location);
		}
	}

	public static void register(Location location) {
		store(location);
	}

	public static boolean contains(Location location) {
		return location != null && getLocationCache().getEntry(location) != null;
	}

	/** Marks the request as a favorite or takes the mark off; a request not stored yet is stored. */
	public static void updateRequestFavorite(ConnectionRequestBase request, boolean favorite) {
		ConnectionStore store = getJourneyStore();
		FavoriteEntry<ConnectionRequestBase> entry = store.createEntry(request, store.getEntry(request));
		entry.favorite = favorite;
		store.put(entry);
	}

	/** Marks the location as a favorite or takes the mark off; a location not stored yet is stored. */
	public static void updateLocationFavorite(Location location, boolean favorite) {
		LocationHistory store = getLocationCache();
		FavoriteEntry<Location> entry = store.createEntry(location, store.getEntry(location));
		entry.favorite = favorite;
		store.put(entry);
	}
}
