/*
 * Persists requests in two storages: the serialized request under its key, and data keys formed
 * from the key plus TIMESTAMP, ISFAVORITE or USAGELEVEL. save and delete post their writes to
 * StorageHandler.handler, so the writes happen after the call returns. A load made before they run
 * still sees the old values.
 */
package app.data.location;

import app.events.request.ConnectionRequestBase;
import app.connection.ConnectionRequest;
import app.prefs.StorageProvider;
import app.storage.Storage;

import de.talnolor.app.MainConfig;
import de.talnolor.data.Location;
import de.talnolor.tracking.Webbug;

public class FavoriteStore implements CacheStore<ConnectionRequestBase> {

	public Storage getDataStore() {
		return StorageProvider.newStore("favoritenlist_data");
	}

	public Storage getRequestStore() {
		return StorageProvider.newStore("favoritenlist_reqp");
	}

	@Override
	public CacheEntry<ConnectionRequestBase> load(String id) {
		// A request that parses to null yields no entry.
		ConnectionRequestBase r = ConnectionRequestBase.parse(getRequestStore().getString(id));

		if(r == null) {
			return null;
		}
		//Detect stored locations and if they are known in cache
		//use a copy of cache entries location
		if(r.start!=null){
			r.start = resolveLocation(r.start);
			if(r instanceof ConnectionRequest){
				ConnectionRequest r2 = (ConnectionRequest) r;
				r2.target = resolveLocation(r2.target);
				// Only the first getViaCount() via slots are resolved.
				for(int i=0; i < app.core.AppConfig.instance.getViaCount(); i++){
					r2.vias[i] = resolveLocation(r2.vias[i]);
				}

			}
		}

		Storage common = getDataStore();
		// Only the stored string "1" counts as favorite; a missing value means not a favorite.
		boolean isFav = "1".equals(common.getString(id + "ISFAVORITE"));
		// A missing timestamp reads as 0.
		long time = common.contains(id + "TIMESTAMP")? Long.parseLong(common.getString(id + "TIMESTAMP")): 0;
		FavoriteEntry<ConnectionRequestBase> entry = new FavoriteEntry<>(id, r);
		entry.timestamp = time;
		entry.favorite = isFav;
		return entry;
	}

	public final Location resolveLocation(Location stored){
		// A location known to the location history is replaced by the history's entry data, so
		// requests share those objects; unknown locations stay as parsed.
		CacheEntry<Location> cached = CacheRegistry.getLocationCache().getEntry(stored);
		return cached != null?cached.getData():stored;
	}

	@Override
	public void save(final CacheEntry<ConnectionRequestBase> obj) {
		Runnable doSave = new Runnable() {
			@Override
			public void run() {
				Storage oldStore = getRequestStore();
				Storage newStore = getDataStore();
				oldStore.putString(obj.getKey(), obj.getData().serialize());
				newStore.putString(obj.getKey() + "TIMESTAMP", String.valueOf(obj.getTimestamp()));
				// The previous mark is read before it is overwritten, so the tracking events fire
				// only on a change. For example, null or "0" becoming favorite sends
				// "favorite-connection-marked".
				String isFavorite = newStore.getString(obj.getKey() + "ISFAVORITE");
				if(obj.isFavorite()) {
					if (isFavorite == null || isFavorite.equals("0")) {
						Webbug.trackEvent("favorite-connection-marked");
					}
					newStore.putString(obj.getKey() + "ISFAVORITE", "1");
				} else {
					// An unmark is tracked only when a mark other than "0" was stored before.
					if (isFavorite != null && !isFavorite.equals("0")) {
						Webbug.trackEvent("favorite-connection-unmarked");
					}
					newStore.putString(obj.getKey() +"ISFAVORITE", "0");
				}
			}
		};
		StorageHandler.handler.post(doSave);

	}

	@Override
	public Iterable<String> getKeys() {
		return getRequestStore().keys();
	}

	@Override
	public void delete(final String id) {
		Runnable doSave = new Runnable() {
			@Override
			public void run() {
				Storage oldStore = getRequestStore();
				Storage newStore = getDataStore();
				oldStore.remove(id);
				newStore.remove(id + "TIMESTAMP");
				// USAGELEVEL is removed too, although save never writes it.
				newStore.remove(id +"USAGELEVEL");
				newStore.remove(id +"ISFAVORITE");
			}
		};
		StorageHandler.handler.post(doSave);
	}
}
