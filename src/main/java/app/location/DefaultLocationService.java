/*
 * Supplies positions from the platform LocationManager through the LocationProvider contract: a
 * one-off task delivers the newest last known fix, and a ManagerRequester streams fixes. One
 * process-wide instance is kept, built lazily. Both paths share lastKnown(), which compares the
 * last fixes of the enabled providers. A requester first hands over that cached fix and then
 * registers itself with every enabled provider until stop() removes it.
 */
package app.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import app.core.position.config.PositionProviderConfig;
import c.a.position.LocationFix;
import c.a.position.LocationListener;
import c.a.position.LocationProvider;
import c.a.position.LocationSample;

/**
 * The position from the platform's own location manager (satellites and network), used where
 * no other platform service gives one.
 */
public class DefaultLocationService extends LocationProvider {
    /**
     * Holds only the application context (see getInstance), so the static reference does not keep
     * an activity alive.
     */
    @SuppressLint("StaticFieldLeak") public static DefaultLocationService instance;
    public final LocationManager manager;

    public static DefaultLocationService getInstance(Context context) {
        // The application context is taken before the instance is built, so the singleton never
        // holds a shorter-lived context.
        context = context.getApplicationContext();
        synchronized (DefaultLocationService.class) {
            if (instance == null) {
                instance = new DefaultLocationService(context);
            }
        }
        return instance;
    }

    public DefaultLocationService(Context context) {
        super(context);
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known fix of the enabled providers, or null. */
    @SuppressLint("MissingPermission")
    public LocationSample lastKnown() {
        // With no manager, or when canRequestLocation() refuses, there is no fix to report.
        if (manager == null || !canRequestLocation()) {
            return null;
        }
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // The strictly later timestamp wins, so on equal times the provider listed first keeps
            // its fix.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        // The platform Location is wrapped in a LocationFix; null means no enabled provider had a
        // cached fix.
        return newest != null ? new LocationFix(newest) : null;
    }

    @Override
    public Task createLastLocationTask(final Callback callback) {
        return new Task(callback) {
            @Override
            public void run() {
                // Runs once and delivers whatever lastKnown() gives, null included.
                deliverResult(lastKnown());
            }
        };
    }

    @Override
    public Requester createRequester(PositionProviderConfig config) {
        return new ManagerRequester(config);
    }

    /** Hands the last known fix at once, then each fix of the enabled providers. */
    public class ManagerRequester extends Requester implements android.location.LocationListener {
        public ManagerRequester(PositionProviderConfig config) {
            super(config);
        }

        @SuppressLint("MissingPermission")
        @Override
        public void start() {
            if (manager == null || !isProviderEnabled()) {
                deliverError(LocationListener.ErrorCode.ERR_NO_PROVIDER);
                return;
            }
            // When a cached fix exists, it is delivered before live updates begin.
            LocationSample last = lastKnown();
            // Only a delivered fix combined with an interval of zero or below ends the request
            // here; otherwise updates follow.
            if (last != null && deliverLocation(last) && config.interval <= 0) {
                return;
            }
            for (String provider : manager.getProviders(true)) {
                // The interval is floored at one second (interval 0 gives 1000 ms, 5000 stays
                // 5000), distance does not gate updates, and callbacks arrive on the main thread.
                manager.requestLocationUpdates(provider, Math.max(config.interval, 1000L), 0f, this, Looper.getMainLooper());
            }
        }

        @Override
        public void stop() {
            if (manager != null) {
                // A single removeUpdates cancels this listener's registrations with every provider
                // at once.
                manager.removeUpdates(this);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            deliverLocation(new LocationFix(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
