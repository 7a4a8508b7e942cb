package app.data.location;

import app.data.request.relation.ReadyEntry;
import app.data.request.relation.RelationEntry;
import app.events.request.ConnectionRequestBase;

/**
 * A stored request with what was fetched for it: the ready data (a URL and its time) or the
 * relation data.
 */
public class EntryImpl<T extends ConnectionRequestBase> extends FavoriteEntry<T> implements RequestEntry<T> {
    public ReadyEntry readyEntry;
    public RelationEntry relationEntry;

    public EntryImpl(String key, T data) {
        super(key, data);
    }

    @Override
    public ReadyEntry getReadyEntry() {
        return readyEntry;
    }

    public void setReadyEntry(ReadyEntry readyEntry) {
        this.readyEntry = readyEntry;
    }

    @Override
    public RelationEntry getRelationEntry() {
        return relationEntry;
    }

    public void setRelationEntry(RelationEntry relationEntry) {
        this.relationEntry = relationEntry;
    }
}
