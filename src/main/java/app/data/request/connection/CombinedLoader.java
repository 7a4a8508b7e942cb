/*
 * Forwards each loader call to one of two ConnectionLoaders, chosen again on every call by
 * active(). The choice follows the online loader's error state and needs no stored flag. Listener
 * changes and cancel go to both loaders, either of which may be null. Listener changes also go to
 * this loader's own list, so listeners hear whichever loader runs.
 */
package app.data.request.connection;

import app.connection.ConnectionLoader;
import app.connection.ConnectionListener;
import app.events.request.RequestError;
import app.push.subscription.Connection;
import app.push.subscription.SortablePoint;
import app.push.subscription.TalnolorDateTime;

/**
 * Online search with offline fallback: every step goes to the online loader while it can search
 * (its request is complete), else to the offline one. Listeners are registered with both.
 */
public class CombinedLoader extends ConnectionLoader {
    public final ConnectionLoader online;
    public final ConnectionLoader offline;

    public CombinedLoader(ConnectionLoader online, ConnectionLoader offline) {
        this.online = online;
        this.offline = offline;
    }

    /**
     * Picks online when it exists and there is either no offline loader or no error from online's
     * buildError. Otherwise picks offline, which is null when both are null. With an online error
     * and no offline loader, online is still chosen.
     */
    public ConnectionLoader active() {
        if (online != null && (offline == null || !online.buildError().hasError())) {
            return online;
        }
        return offline;
    }

    @Override
    public synchronized void addListener(ConnectionListener listener) {
        super.addListener(listener);
        if (online != null) {
            online.addListener(listener);
        }
        if (offline != null) {
            offline.addListener(listener);
        }
    }

    @Override
    public synchronized void removeListener(ConnectionListener listener) {
        super.removeListener(listener);
        if (online != null) {
            online.removeListener(listener);
        }
        if (offline != null) {
            offline.removeListener(listener);
        }
    }

    @Override
    public RequestError buildError() {
        // The error comes from the chosen loader, so once the search has fallen back to offline,
        // the online error is no longer reported here.
        return active().buildError();
    }

    @Override
    public void restart() {
        active().restart();
    }

    @Override
    public void refreshConnection(Connection c) {
        active().refreshConnection(c);
    }

    @Override
    public void loadEarlier() {
        active().loadEarlier();
    }

    @Override
    public void loadLater() {
        active().loadLater();
    }

    @Override
    public void refreshAll() {
        active().refreshAll();
    }

    @Override
    public void cancel() {
        // Both loaders are cancelled, not only the active one, because active() may choose
        // differently when the request starts and when it is cancelled.
        if (online != null) {
            online.cancel();
        }
        if (offline != null) {
            offline.cancel();
        }
    }

    @Override
    public void notifyUpdated() {
        active().notifyUpdated();
    }

    @Override
    public void showConnection(Connection c, int listPosition, boolean animated, int minPartIndex) {
        active().showConnection(c, listPosition, animated, minPartIndex);
    }

    @Override
    public void updateConnection(Connection c, TalnolorDateTime minDepartureTime) {
        active().updateConnection(c, minDepartureTime);
    }

    @Override
    public void failConnection(Connection c, TalnolorDateTime minDepartureTime, SortablePoint station) {
        active().failConnection(c, minDepartureTime, station);
    }
}
