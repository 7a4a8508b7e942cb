package app.data.request.connection;

import app.connection.ConnectionListener;
import app.connection.ConnectionLoader;
import app.events.request.RequestError;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;

/**
 * A trip search that can switch between the server and the offline timetable: requestLoader is
 * the loader in use. It records the last error of each side and whether the search was
 * cancelled, so the overview can offer the offline search or the timetable download.
 */
public class OfflineConnectionLoader extends CombinedLoader {
    public ConnectionLoader requestLoader;
    public RequestError onlineError = new RequestError(RequestError.ErrorCode.NONE, null);
    public RequestError offlineError = new RequestError(RequestError.ErrorCode.NONE, null);
    public volatile boolean cancelled;
    public boolean offlineMode;

    public OfflineConnectionLoader(ConnectionLoader online, ConnectionLoader offline) {
        super(online, offline);
        this.requestLoader = online != null ? online : offline;
        if (online != null) {
            online.addListener(new ErrorRecorder(false));
        }
        if (offline != null) {
            offline.addListener(new ErrorRecorder(true));
        }
    }

    @Override
    public ConnectionLoader active() {
        return requestLoader;
    }

    public synchronized void setOffline(boolean offlineMode) {
        this.offlineMode = offlineMode;
        this.requestLoader = offlineMode && offline != null ? offline : (online != null ? online : offline);
    }

    public boolean hasOfflineData() {
        return offline != null && !offlineError.hasError();
    }

    /** A newer offline timetable is known only with offline data; without it there is none. */
    public boolean isUpdateAvailable() {
        return false;
    }

    public RequestError getError(boolean offlineSide) {
        return offlineSide ? offlineError : onlineError;
    }

    public boolean hasFailed() {
        return getError(offlineMode).hasError();
    }

    public boolean isEmpty() {
        ConnectionList list = requestLoader != null ? requestLoader.filter : null;
        return list == null || list.getCount() == 0;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isActive() {
        return requestLoader != null && !cancelled;
    }

    @Override
    public void restart() {
        cancelled = false;
        super.restart();
    }

    @Override
    public void cancel() {
        cancelled = true;
        super.cancel();
    }

    /** Keeps the last error of one side. */
    public class ErrorRecorder extends app.connection.EmptyConnectionListener {
        public final boolean offlineSide;

        public ErrorRecorder(boolean offlineSide) {
            this.offlineSide = offlineSide;
        }

        @Override
        public void onError(RequestError error) {
            if (offlineSide) {
                offlineError = error;
            } else {
                onlineError = error;
            }
        }

        @Override
        public void onActionStarted(ConnectionListener.ConnectionAction action, ConnectionList list) {
            if (offlineSide) {
                offlineError = new RequestError(RequestError.ErrorCode.NONE, null);
            } else {
                onlineError = new RequestError(RequestError.ErrorCode.NONE, null);
            }
        }

        @Override
        public void onConnectionUpdate(Connection connection, ConnectionList list) {
        }
    }
}
