package app.common;

/**
 * Time of the last location request sent for the nearby-locations flyout, shared by all its
 * instances so that requests stay at least the flyout's interval apart.
 */
public final class LocationThrottle {
    /**
     * Milliseconds since the epoch of the last request; 0 before the first one.
     */
    public static long lastRequestMillis = 0L;

    private LocationThrottle() {
    }
}
