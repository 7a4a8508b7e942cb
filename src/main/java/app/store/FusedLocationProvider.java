/*
 * Location provider built on the fused location client from Google Play services; getInstance
 * keeps one shared instance built on the application context. createLastLocationTask answers once
 * with the cached location, or with null when location can't be requested or none is cached. A
 * LocationRequester asks for the cached location on start; onLocationReady delivers it and then
 * subscribes to continuous updates unless that delivery succeeded and no interval is set. The
 * running flag, set true by stop and false by start, keeps a late completion from subscribing
 * after stop.
 */
package app.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import c.a.position.LocationFix;
import c.a.position.LocationListener;
import c.a.position.LocationProvider;
import c.a.position.LocationSample;
import app.core.position.config.PositionProviderConfig;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import com.google.android.gms.tasks.TaskExecutors;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class FusedLocationProvider extends LocationProvider {
    @SuppressLint("StaticFieldLeak") public static FusedLocationProvider instance;
    public com.google.android.gms.location.FusedLocationProviderClient fusedClient;

    /**
     * The lock makes sure only one instance is built. Only the application context of the first
     * call is kept, and later contexts are ignored.
     */
    public static FusedLocationProvider getInstance(Context context) {
        context = context.getApplicationContext();
        synchronized (FusedLocationProvider.class) {
            if (instance == null) {
                instance = new FusedLocationProvider(context);
            }
        }
        return instance;
    }

    public FusedLocationProvider(Context context) {
        super(context);
        fusedClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context);
    }

    @SuppressLint("MissingPermission")
    @Override
    public Task createLastLocationTask(final Callback callback) {
        return new Task(callback) {
            @Override
            public void run() {
                // When the base class reports that location can't be requested, the callback gets
                // null at once and the client is never asked.
                if (FusedLocationProvider.this.canRequestLocation()) {
                    com.google.android.gms.tasks.Task<Location> locationTask = fusedClient.getLastLocation();
                    // A failed task and a missing cached location both deliver null. The listener
                    // runs on the main thread.
                    com.google.android.gms.tasks.OnCompleteListener onComplete = result -> {
                            LocationSample s = null;
                            if (result.isSuccessful() && result.getResult() != null) {
                                s = new LocationFix((Location) result.getResult());
                            }
                            deliverResult(s);
                        };
                    com.google.android.gms.tasks.Task<Location> task = (com.google.android.gms.tasks.Task) locationTask;
                    task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, onComplete);

                } else {
                    deliverResult(null);
                }
            }
        };
    }

    @Override
    public Requester createRequester(PositionProviderConfig state) {
        return new LocationRequester(state);
    }

    /**
     * Registered with the fused client in place of the real callback and holds that callback only
     * weakly; once the callback is collected, events are dropped without error.
     */
    public static class LocationCallbackForwarder extends com.google.android.gms.location.LocationCallback {
        public final WeakReference<com.google.android.gms.location.LocationCallback> target;

        public LocationCallbackForwarder(com.google.android.gms.location.LocationCallback callback) {
            this.target = new WeakReference<>(callback);
        }

        @Override
        public void onLocationAvailability(LocationAvailability result) {
            com.google.android.gms.location.LocationCallback parent = this.target.get();
            if (parent != null) {
                parent.onLocationAvailability(result);
            }
        }

        @Override
        public void onLocationResult(LocationResult result) {
            com.google.android.gms.location.LocationCallback parent = this.target.get();
            if (parent != null) {
                parent.onLocationResult(result);
            }
        }
    }

    public class LocationRequester extends Requester {
        public LocationRequest request;
        public com.google.android.gms.location.LocationCallback callback;
        public final AtomicBoolean running = new AtomicBoolean(false);
        public com.google.android.gms.location.LocationCallback forwarder;

        public LocationRequester(PositionProviderConfig state) {
            super(state);

            callback = new com.google.android.gms.location.LocationCallback() {
                @Override
                public void onLocationAvailability(LocationAvailability result) {
                    // When location is unavailable, the error is ERR_NO_PROVIDER if the provider
                    // is disabled and ERR_NOT_AVAILABLE otherwise.
                    boolean ok = result.isLocationAvailable();
                    if (!ok) {
                        LocationRequester.this.deliverError(!isProviderEnabled() ? LocationListener.ErrorCode.ERR_NO_PROVIDER : LocationListener.ErrorCode.ERR_NOT_AVAILABLE);
                    } else if (config.interval > 0 && lastLocation != null) {
                        // Instead of waiting for the next interval, immediately resend the current location of the listener
                        config.listener.onLocation(lastLocation);
                    }
                }

                @Override
                public void onLocationResult(LocationResult result) {
                    // Only the newest location of each batch is delivered; a batch without one is
                    // ignored.
                    if (result.getLastLocation() != null) {
                        LocationRequester.this.deliverLocation(new LocationFix(result.getLastLocation()));
                    }
                }
            };
            // The same forwarder object is used to request and to remove updates, so stop only
            // works on the registration made with it.
            forwarder = new LocationCallbackForwarder(callback);

            // Priority and update intervals, taken from the config or the defaults of 3000 ms and 1000 ms
            request = new LocationRequest();
            request.setPriority(100);
            if (state.interval > 0) {
                long interval = state.interval;
                request.setInterval(interval);
                // With an interval set, the fastest interval equals it: 5000 gives 5000 ms for
                // both.
                long fastestInterval = state.interval;
                request.setFastestInterval(fastestInterval);
            } else {
                request.setInterval(3000L);
                request.setFastestInterval(1000L);
            }
        }

        /**
         * The flag is set under the lock before removal, so an onLocationReady that runs later
         * skips subscribing.
         */
        @Override
        public void stop() {
            synchronized (running) {
                running.set(true);
                fusedClient.removeLocationUpdates(forwarder);
            }
        }

        /**
         * deliverLocation runs only for a successful task with a result. For example, with
         * interval 0 and a cached fix that is accepted, nothing more is requested; a null result,
         * a rejected fix or an interval of 5000 leads to a subscription.
         */
        public void onLocationReady(com.google.android.gms.tasks.Task locationTask) {
            synchronized (running) {
                if (!running.get() && (!locationTask.isSuccessful() || locationTask.getResult() == null
                        || !deliverLocation(new LocationFix((Location) locationTask.getResult())) || config.interval > 0)) {
                    // No cached location was delivered or continuous updates are configured: request location updates
                    fusedClient.requestLocationUpdates(request, forwarder, null);
                }
            }
        }

        /**
         * Clears the flag, then waits on the main thread for the cached location. A failed task
         * also completes, so both onLocationReady (which then subscribes) and the failure listener
         * run.
         */
        @SuppressLint("MissingPermission")
        @Override
        public void start() {
            synchronized (running) {
                running.set(false);
                com.google.android.gms.tasks.Task<Location> locationTask = fusedClient.getLastLocation();
                com.google.android.gms.tasks.OnCompleteListener onComplete = this::onLocationReady;
                com.google.android.gms.tasks.Task<Location> task = (com.google.android.gms.tasks.Task) locationTask;
                task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, onComplete);
                com.google.android.gms.tasks.OnFailureListener onFailure = error -> {
                            // Chooses the error code the same way as the availability callback.
                            LocationListener.ErrorCode errCode = !isProviderEnabled() ? LocationListener.ErrorCode.ERR_NO_PROVIDER : LocationListener.ErrorCode.ERR_NOT_AVAILABLE;
                            deliverError(errCode);
                        };
                ((com.google.android.gms.tasks.Task) locationTask).addOnFailureListener(TaskExecutors.MAIN_THREAD, onFailure);
            }
        }
    }
}
