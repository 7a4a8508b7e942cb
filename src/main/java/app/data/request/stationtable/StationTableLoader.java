package app.data.request.stationtable;

import android.content.Context;

import app.events.request.RequestError;
import app.net.http.HttpRequester;
import app.push.subscription.ItemList;
import app.push.subscription.request.station.ConnectionRequestListener;
import app.stationinput.ConnectionRequest;

/**
 * Loads the departures or arrivals of a board request on a background thread and reports to its
 * listener: the start, the raw answer, the list, an error, and the end.
 */
public abstract class StationTableLoader {
    /** A loaded board: the list and the raw answer it was read from (null when there is none). */
    public static class Result {
        public final ItemList list;
        public final byte[] raw;

        public Result(ItemList list, byte[] raw) {
            this.list = list;
            this.raw = raw;
        }
    }

    public final Context context;
    public final ConnectionRequest request;
    public ConnectionRequestListener listener;
    public HttpRequester network;
    public volatile boolean cancelled;

    public StationTableLoader(Context context, ConnectionRequest request) {
        this.context = context;
        this.request = request;
    }

    public void setListener(ConnectionRequestListener listener) {
        this.listener = listener;
    }

    /** Loads the board; throws a RequestException-like failure as exception. */
    public abstract Result load(HttpRequester network) throws Exception;

    public void start() {
        cancelled = false;
        network = new HttpRequester(context);
        new Thread(this::run, "station-table").start();
    }

    /** Loads on the calling thread and reports to the listener. */
    public void run() {
        ConnectionRequestListener l = listener;
        if (l != null) {
            l.onStart();
        }
        try {
            Result result = load(network != null ? network : new HttpRequester(context));
            if (l != null && !cancelled) {
                l.onResult(result.raw);
                l.onComplete(result.list);
            }
        } catch (Exception e) {
            if (l != null && !cancelled) {
                l.onError(e instanceof RequestErrorException ? ((RequestErrorException) e).error
                        : new RequestError(RequestError.ErrorCode.UNKNOWN, null, e.getMessage()));
            }
        }
        if (l != null) {
            l.onFinish();
        }
    }

    public void cancel() {
        cancelled = true;
        if (network != null) {
            network.cancel();
        }
    }

    /** A failure that carries the request error to report. */
    public static class RequestErrorException extends Exception {
        public final RequestError error;

        public RequestErrorException(RequestError error) {
            super(String.valueOf(error));
            this.error = error;
        }
    }
}
