/*
 * Reasons LocationResolver passes to ResolveCallback.onFailed; of these it uses CANCELED,
 * LOCATION_UNKNOWN, SEARCH_MODE_INCOMPATIBLE and CURRENT_POSITION_UNKNOWN.
 */
package app.events.request;

public enum ResolveStatus {
    CANCELED,
    LOCATION_UNKNOWN,
    INPUT_INCOMPLETE,
    INPUT_INCOMPLETE_START,
    INPUT_INCOMPLETE_TARGET,
    INPUT_INCOMPLETE_START_TARGET,
    INPUT_INCOMPLETE_STATION,
    SEARCH_MODE_INCOMPATIBLE,
    INPUT_EQUIVALENT,
    INPUT_EQUIVALENT_STATIONTABLE,
    CURRENT_POSITION_UNKNOWN
}
