package app.position.config;

import c.a.position.LocationSample;

/**
 * A condition a position request puts on the samples it delivers. The provider asks each filter
 * of the request before it passes a sample on, and ends the request once a filter reports it done.
 */
public interface LocationFilter {

    /** Whether the sample, arriving elapsedMillis after the request started, may be delivered. */
    boolean accept(LocationSample sample, long elapsedMillis);

    /** Whether the request must end, elapsedMillis after it started. */
    boolean isDone(long elapsedMillis);
}
