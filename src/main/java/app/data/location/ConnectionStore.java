/*
 * Request cache backed by a RelationStore. Each entry holds a copy of the request and carries over
 * a previous entry's ready and relation data, timestamp and favorite mark.
 */
package app.data.location;

import app.events.request.ConnectionRequestBase;

public class ConnectionStore extends RequestParamStore {

	public ConnectionStore() {
		super(new RelationStore());
	}

	@Override
	public EntryImpl<ConnectionRequestBase> createEntry(ConnectionRequestBase e, CacheEntry<ConnectionRequestBase> o) {
		ConnectionRequestBase copy = copyRequest(e);
		EntryImpl<ConnectionRequestBase> entry = new EntryImpl<>(keyOf(copy), copy);
		// With no previous EntryImpl, the new entry starts with no ready or relation data and no
		// favorite mark.
		if(o instanceof EntryImpl) {
			EntryImpl<ConnectionRequestBase> previous = (EntryImpl<ConnectionRequestBase>) o;
			entry.setReadyEntry(previous.readyEntry);
			entry.setRelationEntry(previous.relationEntry);
			entry.timestamp = o.getTimestamp();
			entry.favorite = o.isFavorite();
		}
		return entry;
	}

	@Override
	public synchronized RequestEntry<ConnectionRequestBase> getEntry(ConnectionRequestBase r) {
		return (RequestEntry<ConnectionRequestBase>) super.getEntry(r);
	}

}
