package app.core.position.config;

import c.a.position.LocationSample;

/**
 * Decides whether a position sample is good enough to be delivered for a request.
 */
public interface LocationFilter {

    boolean accept(LocationSample sample);
}
