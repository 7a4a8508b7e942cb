package app.search;

/**
 * The screens a search request comes from; tutorials and tracking are keyed by it.
 */
public enum RequestType {
    CONNECTION_REQUEST, CONNECTION_OVERVIEW, CONNECTION_DETAILS, JOURNEY_DETAILS,
    DEPARTURE_REQUEST, DEPARTURE_RESULTS, LOCATION_DETAILS, MOBILITY_MAP
}
