package app.data.location;

import app.events.request.ConnectionRequestBase;

/**
 * Accepts only entries whose request is a app.stationinput.ConnectionRequest. Stateless, so one shared
 * instance is enough.
 */
public final class RelationFilter implements FilteredCache.CacheFilter<ConnectionRequestBase>{
	public static final RelationFilter INSTANCE = new RelationFilter();

	@Override
	public final boolean accept(CacheEntry<ConnectionRequestBase> obj) {
		return obj.getData() instanceof app.stationinput.ConnectionRequest;
	}

	private RelationFilter() {

	}
}
