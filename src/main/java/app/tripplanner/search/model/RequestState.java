package app.tripplanner.search.model;

/**
 * The state of the trip request screen: editing the request, a search running, or a result.
 */
public enum RequestState {
    DEFAULT, SEARCHING, RESULT
}
