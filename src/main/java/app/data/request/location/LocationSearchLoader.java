/*
 * Each execute clears the last outcome, calls onStart on the calling thread and runs search on a
 * new thread. The result is posted to the main looper and applied only if that thread is still the
 * latest one and no cancel came in between. Listeners are copied under the lock before each round,
 * so a callback may add or remove listeners. cancel interrupts the thread and posts a
 * notification, so listeners get onCancelled and then onFinished.
 */
package app.data.request.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.events.request.RequestError;
import app.events.request.location.LocationSourceListener;
import de.talnolor.data.Location;

/**
 * Runs location searches on a background thread and hands the locations found, an error or the
 * cancelling to its listeners on the main thread. notifyListeners hands the last result again.
 */
public abstract class LocationSearchLoader {
    public final Context context;
    public final LocationSearchRequest[] requests;
    public final List<LocationSourceListener> listeners = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public volatile boolean cancelled;
    public List<Location> result;
    public RequestError error;
    /**
     * The latest search thread. Each posted result checks against it, so the result of an earlier
     * execute is dropped.
     */
    public Thread thread;

    public LocationSearchLoader(Context context, LocationSearchRequest... requests) {
        this.context = context;
        this.requests = requests;
    }

    /** Searches all requests; throws on failure. */
    public abstract List<Location> search() throws Exception;

    public synchronized void addListener(LocationSourceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(LocationSourceListener listener) {
        listeners.remove(listener);
    }

    public synchronized List<LocationSourceListener> currentListeners() {
        return new ArrayList<>(listeners);
    }

    public void execute() {
        cancelled = false;
        result = null;
        error = null;
        // onStart goes out on the calling thread, before the search thread starts.
        for (LocationSourceListener l : currentListeners()) {
            l.onStart();
        }
        thread = new Thread(() -> {
            List<Location> found = null;
            RequestError failure = null;
            try {
                found = search();
            } catch (Exception e) {
                // Any exception becomes a RequestError that carries only its message.
                failure = new RequestError(null, null, e.getMessage());
            }
            final List<Location> locations = found;
            final RequestError requestError = failure;
            final Thread self = Thread.currentThread();
            handler.post(() -> {
                if (thread != self || cancelled) {
                    return;
                }
                result = locations;
                error = requestError;
                notifyListeners();
            });
        }, "location-search");
        thread.start();
    }

    /** Hands the last outcome to the listeners: cancelled, an error or the locations. */
    public void notifyListeners() {
        for (LocationSourceListener l : currentListeners()) {
            if (cancelled) {
                l.onCancelled();
            } else if (error != null) {
                l.onError(error);
            } else {
                // A search that returned null is reported as an empty list.
                l.onLocationsFound(result != null ? result : new ArrayList<>());
            }
            // onFinished follows every outcome, a cancel included.
            l.onFinished();
        }
    }

    public void cancel() {
        cancelled = true;
        if (thread != null) {
            thread.interrupt();
        }
        // Posted so that listeners are told on the main thread. It runs even when no search was
        // started, and then gives onCancelled and onFinished.
        handler.post(this::notifyListeners);
    }
}
