/*
 * A FavoriteStore on the relation_rp and relation_data storages that also persists a request's
 * ready entry (URL and ready time) and relation bytes. save runs the base save, then posts a
 * second write for these extras. load rebuilds an EntryImpl that holds at most one of the two.
 */
package app.data.location;

import app.push.subscription.TalnolorDateTime;
import app.events.request.ConnectionRequestBase;
import app.data.request.relation.ReadyEntry;
import app.data.request.relation.RelationEntry;
import app.prefs.StorageProvider;
import app.storage.Storage;

public class RelationStore extends FavoriteStore {

	@Override
	public Storage getRequestStore() {
		return StorageProvider.newStore("relation_rp");
	}

	@Override
	public Storage getDataStore() {
		return StorageProvider.newStore("relation_data");
	}

	@Override
	public void save(CacheEntry<ConnectionRequestBase> obj) {
		super.save(obj);
		final CacheEntry<ConnectionRequestBase> o = obj;//final because "Runnable" is an anonymous inner class and we need to access o within it
		Runnable doSave = new Runnable() {
			@Override
			public void run() {
				// Entries that are not a RequestEntry have no extras, so only the base data is
				// written.
				if(!(o instanceof RequestEntry)) {
					return;
				}
				RequestEntry<ConnectionRequestBase> entry = (RequestEntry<ConnectionRequestBase>) o;
				String id = o.getKey();
				if(entry.getReadyEntry() != null) {
					getDataStore().putString(id + "URL", entry.getReadyEntry().url);
					getDataStore().putString(id + "READY_TIME", "" + entry.getReadyEntry().readyTime.getMillis());
				}else {
					getDataStore().remove(id + "URL");
					getDataStore().remove(id + "READY_TIME");
				}

				if(entry.getRelationEntry() != null) {
					getDataStore().putBytes(id + "RELATION", entry.getRelationEntry().data);
				}else {
					getDataStore().remove(id + "RELATION");
				}
			}
		};
		StorageHandler.handler.post(doSave);
	}


	@Override
	public CacheEntry<ConnectionRequestBase> load(String id) {
		CacheEntry<ConnectionRequestBase> e = super.load(id);
		if(e==null) {
			return null;
		}
		EntryImpl<ConnectionRequestBase> entry = new EntryImpl<>(e.getKey(), e.getData());
		entry.timestamp = e.getTimestamp();
		entry.favorite = e.isFavorite();
		Storage store = getDataStore();
		// A ready entry is rebuilt only when both the URL and the ready time are stored.
		if(store.contains(id + "URL") && store.contains(id + "READY_TIME")) {
			String url = store.getString(id + "URL");
			TalnolorDateTime readyTime = new TalnolorDateTime();
			// The ready time is stored as epoch milliseconds in text form.
			readyTime.setMillis(Long.parseLong(store.getString(id + "READY_TIME")));
			entry.readyEntry = new ReadyEntry(e.getData(), url, readyTime);
			entry.relationEntry = null;
		}
		// The relation is checked after the ready entry, so when both are stored the relation wins
		// and readyEntry is reset to null.
		if(store.contains(id + "RELATION")) {
			RelationEntry relation = new RelationEntry(e.getData());
			relation.data = store.getBytes(id + "RELATION");
			entry.relationEntry = relation;
			entry.readyEntry = null;
		}
		return entry;
	}
}
