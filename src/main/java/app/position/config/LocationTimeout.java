package app.position.config;

import c.a.position.LocationSample;

/**
 * Ends a position request when the given time has passed since it started; samples arriving
 * later are not delivered.
 */
public class LocationTimeout implements LocationFilter {

    public final long timeoutMillis;

    public LocationTimeout(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public boolean accept(LocationSample sample, long elapsedMillis) {
        return elapsedMillis <= timeoutMillis;
    }

    @Override
    public boolean isDone(long elapsedMillis) {
        return elapsedMillis > timeoutMillis;
    }
}
