package c.a.position;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import app.core.position.config.PositionProviderConfig;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The device's position, for the whole app. A platform subclass says how a position is found
 * ({@link #createLastLocationTask}, {@link #createRequester}); this class keeps the running
 * requests: each {@link PositionProviderConfig} added is served by one {@link Requester} until
 * it is removed, a single-fix request (interval 0) until its fix came, and a request with a
 * timeout gets an error when no fix came in time.
 */
public abstract class LocationProvider {

    /** Receives one position sample; null where none could be found. */
    public interface Callback {
        void onLocation(LocationSample sample);
    }

    /** A callback for a position asked for once. */
    public interface LocationCallback extends Callback {
    }

    /** A request for the current position, answered once. */
    public interface Request extends Callback {
    }

    /**
     * Finds the position once and hands it to a callback when run. Cancelled, it hands nothing
     * on.
     */
    public abstract static class Task implements Runnable {
        protected final Callback callback;
        private volatile boolean cancelled;

        public Task(Callback callback) {
            this.callback = callback;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        protected void deliverResult(LocationSample sample) {
            if (!cancelled && callback != null) {
                callback.onLocation(sample);
            }
        }
    }

    /** A subscription to the current position: run it to get the position, cancel it to stop. */
    public static class Registration implements Runnable {
        private final Task task;

        public Registration(Task task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.run();
        }

        public void cancel() {
            task.cancel();
        }
    }

    /**
     * Serves one position request on the platform: start and stop it; the platform code hands
     * each fix to {@link #deliverLocation} and failures to {@link #deliverError}.
     */
    public abstract class Requester {
        public final PositionProviderConfig config;
        /** The last fix delivered, or null. */
        public LocationSample lastLocation;
        private volatile boolean stopped;

        public Requester(PositionProviderConfig config) {
            this.config = config;
        }

        public abstract void start();

        public abstract void stop();

        /**
         * Hands a fix to the request's listener. A single-fix request ends with it. Returns false
         * where the request had already ended and the fix went nowhere.
         */
        public boolean deliverLocation(LocationSample sample) {
            if (stopped || sample == null) {
                return false;
            }
            lastLocation = sample;
            LocationProvider.this.lastSample = sample;
            if (config.listener != null) {
                config.listener.onLocation(sample);
            }
            if (config.interval <= 0) {
                removeUpdates(config);
            }
            return true;
        }

        /** Hands a failure to the request's listener. */
        public void deliverError(LocationListener.ErrorCode errorCode) {
            if (!stopped && config.listener != null) {
                config.listener.onError(errorCode);
            }
        }

        final void finish() {
            stopped = true;
            stop();
        }
    }

    public final Context context;
    private final Map<PositionProviderConfig, Requester> requesters = new IdentityHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile LocationSample lastSample;
    private int mode;
    private final Set<Integer> orientationLocks = new HashSet<>();
    private int lastOrientationLock;

    public LocationProvider(Context context) {
        this.context = context;
    }

    /** A task that finds the position once (the last known one where the platform has it). */
    public abstract Task createLastLocationTask(Callback callback);

    /** The platform's requester for a position request. */
    public abstract Requester createRequester(PositionProviderConfig config);

    /** Whether the app may ask for the position (fine or coarse location granted). */
    public boolean canRequestLocation() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the device has a position source switched on (satellites or network). */
    public boolean isProviderEnabled() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Starts serving the request; one already running is started anew. Without permission the
     * listener gets PERMISSION_DENIED.
     */
    public void requestUpdates(PositionProviderConfig config) {
        if (config == null) {
            return;
        }
        removeUpdates(config);
        if (!canRequestLocation()) {
            if (config.listener != null) {
                config.listener.onError(LocationListener.ErrorCode.PERMISSION_DENIED);
            }
            return;
        }
        final Requester requester = createRequester(config);
        synchronized (requesters) {
            requesters.put(config, requester);
        }
        requester.start();
        if (config.timeout > 0) {
            handler.postDelayed(() -> {
                boolean running;
                synchronized (requesters) {
                    running = requesters.get(config) == requester;
                }
                if (running && requester.lastLocation == null) {
                    requester.deliverError(LocationListener.ErrorCode.ERR_NOT_AVAILABLE);
                    removeUpdates(config);
                }
            }, config.timeout);
        }
    }

    /** Stops serving the request; its listener is told it stopped. */
    public void removeUpdates(PositionProviderConfig config) {
        if (config == null) {
            return;
        }
        Requester requester;
        synchronized (requesters) {
            requester = requesters.remove(config);
        }
        if (requester != null) {
            requester.finish();
            if (config.listener != null) {
                config.listener.onStop();
            }
        }
    }

    /** Same as {@link #requestUpdates}. */
    public void addRequest(PositionProviderConfig config) {
        requestUpdates(config);
    }

    /** Same as {@link #requestUpdates}. */
    public void request(PositionProviderConfig config) {
        requestUpdates(config);
    }

    /** Same as {@link #requestUpdates}. */
    public void start(PositionProviderConfig config) {
        requestUpdates(config);
    }

    /** Same as {@link #requestUpdates}. */
    public void startUpdates(PositionProviderConfig config) {
        requestUpdates(config);
    }

    /** Same as {@link #requestUpdates}; a request without listener just renews the position. */
    public void requestLocation(PositionProviderConfig config) {
        requestUpdates(config);
    }

    /** Same as {@link #requestUpdates}. */
    public void setRequest(PositionProviderConfig config) {
        requestUpdates(config);
    }

    /** Same as {@link #requestUpdates}. */
    public void update(PositionProviderConfig config) {
        requestUpdates(config);
    }

    /** Same as {@link #removeUpdates}. */
    public void removeRequest(PositionProviderConfig config) {
        removeUpdates(config);
    }

    /** Same as {@link #removeUpdates}. */
    public void cancelRequest(PositionProviderConfig config) {
        removeUpdates(config);
    }

    /** Same as {@link #removeUpdates}. */
    public void stopUpdates(PositionProviderConfig config) {
        removeUpdates(config);
    }

    /** A task that hands the position once to the callback when run. */
    public Task requestLocation(Callback callback) {
        return createLastLocationTask(callback);
    }

    /** A task that hands the position once to the callback when run. */
    public Task requestPosition(Callback callback) {
        return createLastLocationTask(callback);
    }

    /** A task that hands the position once to the callback when run. */
    public Task createLocationTask(Callback callback) {
        return createLastLocationTask(callback);
    }

    /** A task that answers the request once when run. */
    public Task fetch(Request request) {
        return createLastLocationTask(request);
    }

    /** A subscription that hands the position to the callback when run, until cancelled. */
    public Registration subscribe(Callback callback) {
        return new Registration(createLastLocationTask(callback));
    }

    /** The last fix any request got, or null. */
    public LocationSample getLastSample() {
        return lastSample;
    }

    /** The provider's mode, kept for whoever sets it and restores it later. */
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * A screen that holds the display orientation fixed (e.g. in portrait) while it is shown takes
     * a lock; the returned token gives it back in unlockOrientation.
     */
    public synchronized int lockOrientation() {
        int token = ++lastOrientationLock;
        orientationLocks.add(token);
        return token;
    }

    public synchronized void unlockOrientation(int token) {
        orientationLocks.remove(token);
    }

    /** Whether a shown screen holds the display orientation fixed. */
    public synchronized boolean isOrientationLocked() {
        return !orientationLocks.isEmpty();
    }
}
