/*
 * The read side of a stored connection entry: the originating request, start time, expiry state
 * and flag bits that the list views filter on.
 */
package app.data.location;

import app.push.subscription.Connection;
import app.push.subscription.TalnolorDateTime;
import app.connection.ConnectionRequest;

public interface ConnectionItem extends CacheEntry<Connection> {
    public ConnectionRequest getConnection();
    public TalnolorDateTime getStartTime();
    public boolean isExpired();
    public int getFlags();
    public boolean hasFlag(int flag);
}
