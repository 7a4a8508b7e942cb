/*
 * A cache entry for a request that may carry a ReadyEntry or a RelationEntry; RelationStore
 * persists these and ConnectionStore carries them over.
 */
package app.data.location;

import app.events.request.ConnectionRequestBase;
import app.data.request.relation.ReadyEntry;
import app.data.request.relation.RelationEntry;

public interface RequestEntry<T extends ConnectionRequestBase> extends CacheEntry<T>{
	public ReadyEntry getReadyEntry();
	public RelationEntry getRelationEntry();
}
