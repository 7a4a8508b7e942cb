package app.push.subscription.request;

/**
 * The order in which a search wants its results: as the server ranks them, or nearest first.
 */
public enum RequestSorting {
    RELEVANCE,
    DISTANCE
}
