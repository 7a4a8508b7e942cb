package app.data.location;

import app.events.request.ConnectionRequestBase;
import app.data.request.station.StationInputConnectionRequest;

/**
 * Accepts only entries whose request is a StationInputConnectionRequest. Stateless, so one shared
 * instance is enough.
 */
public final class RelationFilter implements FilteredCache.CacheFilter<ConnectionRequestBase>{
	public static final RelationFilter INSTANCE = new RelationFilter();

	@Override
	public final boolean accept(CacheEntry<ConnectionRequestBase> obj) {
		return obj.getData() instanceof StationInputConnectionRequest;
	}

	private RelationFilter() {

	}
}
