package app.core.position.config;

import android.os.SystemClock;

import c.a.position.LocationFix;
import c.a.position.LocationSample;

/**
 * Accepts samples at most the given number of milliseconds old, e.g. a last known position that
 * is still recent enough. Samples without a time are accepted.
 */
public class LocationTimeout implements LocationFilter {

    public final long maxAgeMillis;

    public LocationTimeout(long maxAgeMillis) {
        this.maxAgeMillis = maxAgeMillis;
    }

    @Override
    public boolean accept(LocationSample sample) {
        if (!(sample instanceof LocationFix) || ((LocationFix) sample).location == null) {
            return true;
        }
        android.location.Location location = ((LocationFix) sample).location;
        long ageMillis = location.getElapsedRealtimeNanos() > 0
                ? (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000L
                : System.currentTimeMillis() - location.getTime();
        return ageMillis <= maxAgeMillis;
    }
}
