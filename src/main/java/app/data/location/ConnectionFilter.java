/*
 * Accepts only entries whose request is an app.connection.ConnectionRequest. It has no state, so
 * the single INSTANCE is shared.
 */
package app.data.location;

import app.events.request.ConnectionRequestBase;
import app.connection.ConnectionRequest;

public final class ConnectionFilter implements FilteredCache.CacheFilter<ConnectionRequestBase>{
	public static final ConnectionFilter INSTANCE = new ConnectionFilter();

	@Override
	public final boolean accept(CacheEntry<ConnectionRequestBase> obj) {
		return obj.getData() instanceof ConnectionRequest;
	}

	private ConnectionFilter() {

	}
}
