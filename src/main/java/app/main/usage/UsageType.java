package app.main.usage;

/**
 * How a location was used.
 */
public enum UsageType {
    /** Its details (departures, tariffs) were shown. */
    DETAIL,
    /** It was picked as start, destination or via of a search. */
    REQUEST
}
