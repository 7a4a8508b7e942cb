package app.data.request.relation;

import app.events.request.ConnectionRequestBase;

/**
 * The relation data fetched for a stored request, as the bytes the server sent.
 */
public class RelationEntry {
    public final ConnectionRequestBase request;
    public byte[] data;

    public RelationEntry(ConnectionRequestBase request) {
        this.request = request;
    }
}
