package app.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import c.a.position.LocationFix;
import c.a.position.LocationListener;
import app.core.position.LocationProvider;
import c.a.position.LocationSample;
import app.core.position.config.PositionProviderConfig;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import i.c.a.c.j.c0;
import i.c.a.c.j.h_2;
import i.c.a.c.j.j_2;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class FusedLocationProvider extends LocationProvider {
    @SuppressLint("StaticFieldLeak") public static FusedLocationProvider instance;
    public i.c.a.c.f.a fusedClient;

    /**
     * The class lock makes concurrent first calls create exactly one instance.
     */
    public static FusedLocationProvider getInstance(Context context) {
        // Only the application context is kept, so the static instance holds no Activity or other
        // short-lived context.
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
        fusedClient = i.c.a.c.f.c_2.a(context);
    }

    @SuppressLint("MissingPermission")
    @Override
    public Task createLastLocationTask(final Callback callback) {
        return new Task(callback) {
            @Override
            public void run() {
                // Without location access the callback gets null at once instead of waiting for a
                // task.
                if (FusedLocationProvider.this.canRequestLocation()) {
                    h_2<Location> locationTask = fusedClient.b();
                    i.c.a.c.j.c_2 onComplete = result -> {
                            LocationSample s = null;
                            // s stays null when the task failed or returned no location, so the
                            // callback cannot tell the two cases apart.
                            if (result.j() && result.h() != null) {
                                s = new LocationFix((Location) result.h());
                            }
                            deliverResult(s);
                        };
                    c0<Location> task = (c0) locationTask;
                    task.b(j_2.a, onComplete);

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
     * Holds the target only weakly, so the fused client's registration does not keep it alive.
     * Events arriving after the target is collected are dropped.
     */
    public static class LocationCallbackForwarder extends i.c.a.c.f.b {
        public final WeakReference<i.c.a.c.f.b> target;

        public LocationCallbackForwarder(i.c.a.c.f.b callback) {
            this.target = new WeakReference<>(callback);
        }

        @Override
        public void a(LocationAvailability result) {
            i.c.a.c.f.b parent = this.target.get();
            if (parent != null) {
                parent.a(result);
            }
        }

        @Override
        public void b(LocationResult result) {
            i.c.a.c.f.b parent = this.target.get();
            if (parent != null) {
                parent.b(result);
            }
        }
    }

    public class LocationRequester extends Requester {
        public LocationRequest request;
        public i.c.a.c.f.b callback;
        public final AtomicBoolean running = new AtomicBoolean(false);
        public i.c.a.c.f.b forwarder;

        public LocationRequester(PositionProviderConfig state) {
            super(state);

            callback = new i.c.a.c.f.b() {
                @Override
                public void a(LocationAvailability result) {
                    // Values of 1000 or more count as unavailable and are reported as errors.
                    boolean ok = result.e < 1000;
                    if (!ok) {
                        // The error code tells a disabled provider apart from one that is enabled
                        // but not delivering.
                        LocationRequester.this.deliverError(!isProviderEnabled() ? LocationListener.ErrorCode.ERR_NO_PROVIDER : LocationListener.ErrorCode.ERR_NOT_AVAILABLE);
                    } else if (config.interval > 0 && lastLocation != null) {
                        // Instead of waiting for the next interval, immediately resend the current location of the listener
                        config.listener.onLocation(lastLocation);
                    }
                }

                @Override
                public void b(LocationResult result) {
                    // Results without a location are ignored.
                    if (result.H() != null) {
                        LocationRequester.this.deliverLocation(new LocationFix(result.H()));
                    }
                }
            };
            forwarder = new LocationCallbackForwarder(callback);

            // Priority and update intervals, taken from the config or the defaults of 3000 ms and 1000 ms
            request = new LocationRequest();
            request.b = 100;
            if (state.interval > 0) {
                long interval = state.interval;
                LocationRequest.H(interval);
                request.c = interval;
                if (!request.e) {
                    request.d = (long) (interval / 6.0);
                }
                // With a configured interval, the fastest interval is set to the same value. A
                // 5000 ms config gives 5000 for both.
                long fastestInterval = state.interval;
                LocationRequest.H(fastestInterval);
                request.e = true;
                request.d = fastestInterval;
            } else {
                LocationRequest.H(3000L);
                request.c = 3000L;
                if (!request.e) {
                    request.d = (long) (3000L / 6.0);
                }
                LocationRequest.H(1000L);
                request.e = true;
                request.d = 1000L;
            }
        }

        @Override
        public void stop() {
            // running is set to true here and to false in start. onLocationReady requests updates
            // only while it is false.
            synchronized (running) {
                running.set(true);
                // Removes the same forwarder that onLocationReady registers.
                fusedClient.c(forwarder);
            }
        }

        public void onLocationReady(h_2 locationTask) {
            synchronized (running) {
                // deliverLocation is called only when the task succeeded with a location. Updates
                // are requested when there was none, when delivery returned false, or when an
                // interval is configured.
                if (!running.get() && (!locationTask.j() || locationTask.h() == null
                        || !deliverLocation(new LocationFix((Location) locationTask.h())) || config.interval > 0)) {
                    // No cached location was delivered or continuous updates are configured: request location updates
                    fusedClient.d(request, forwarder, null);
                }
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void start() {
            // Locking on running keeps start, stop and onLocationReady from interleaving.
            synchronized (running) {
                running.set(false);
                h_2<Location> locationTask = fusedClient.b();
                i.c.a.c.j.c_2 onComplete = this::onLocationReady;
                c0<Location> task = (c0) locationTask;
                task.b(j_2.a, onComplete);
                // Failure of the last-location task is reported as an error instead of requesting
                // updates.
                i.c.a.c.j.d onFailure = error -> {
                            LocationListener.ErrorCode errCode = !isProviderEnabled() ? LocationListener.ErrorCode.ERR_NO_PROVIDER : LocationListener.ErrorCode.ERR_NOT_AVAILABLE;
                            deliverError(errCode);
                        };
                ((c0) locationTask).c(j_2.a, onFailure);
            }
        }
    }
}
