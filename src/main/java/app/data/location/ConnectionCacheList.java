/*
 * A sorted view of the shared ConnectionCacheManager that shows only the connections carrying one
 * flag bit. Removing or merging sets or clears that bit on the manager's entries. An entry leaves
 * the manager only when no flag bit is left.
 */
package app.data.location;

import app.push.subscription.Connection;

public class ConnectionCacheList extends FilteredCache<Connection> {
	public final int flag;

	public ConnectionCacheList(final int flag) {
		super(
				CacheRegistry.getConnectionCache(),
				new CacheFilter<Connection>() {
					@Override
					public boolean accept(CacheEntry<Connection> obj) {
						return obj instanceof ConnectionItem && (
								((ConnectionItem)obj).hasFlag(flag)
						);
					}
				},
				new ConnectionComparator()
		);
		this.flag = flag;
	}

	@Override
	public void remove(Connection id) {
		CacheRegistry.getConnectionCache().clearFlags(id, flag);
	}

	public void updateFlags() {
		for (CacheEntry<Connection> obj : getItems()) {
			CacheRegistry.getConnectionCache().clearFlags(obj.getData(), flag);
		}
	}

	public void merge(ConnectionCacheManager.ConnectionBundle bundle) {
		ConnectionCacheManager manager = CacheRegistry.getConnectionCache();
		int setFlags = flag;
		synchronized (manager) {
			ConnectionEntry existing = (ConnectionEntry) manager.getEntry(bundle.connection);
			ConnectionEntry ow;
			// If the bundle starts earlier than the stored entry, the stored data is kept and only
			// the flag is added. For example, stored 10:00 and bundle 9:00 keeps the 10:00 entry.
			if (existing != null && existing.startTime != null && bundle.startTime != null && bundle.startTime.getMillis() < existing.startTime.getMillis()) {
				ow = manager.createEntry(existing.data, existing);
			} else {
				ow = manager.createEntry(bundle.connection, existing);
				ow.startTime = bundle.startTime;
				ow.request = bundle.request;
			}
			// OR keeps the bits of other lists, so an entry that is both saved and active stays at
			// 3.
			ow.flags = setFlags | ow.flags;
			manager.put(ow);
		}
	}
}
