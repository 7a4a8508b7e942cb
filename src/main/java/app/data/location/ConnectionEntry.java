package app.data.location;

import app.connection.ConnectionRequest;
import app.push.subscription.Connection;
import app.push.subscription.TalnolorDateTime;

/**
 * A stored connection with the request it was found for, its start time, whether it has expired
 * and its flag bits (1 active, 2 saved).
 */
public class ConnectionEntry extends FavoriteEntry<Connection> implements ConnectionItem {
    /** Minutes after the departure before a stored connection counts as expired. */
    public static int expireDelayMinutes = 5;

    public ConnectionRequest request;
    public TalnolorDateTime startTime;
    public boolean expired;
    public int flags;

    public ConnectionEntry(String key, Connection connection) {
        super(key, connection);
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public ConnectionRequest getConnection() {
        return request;
    }

    public ConnectionRequest getRequest() {
        return request;
    }

    @Override
    public TalnolorDateTime getStartTime() {
        return startTime;
    }

    @Override
    public boolean isExpired() {
        return expired;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }
}
