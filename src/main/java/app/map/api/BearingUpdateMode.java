/*
 * Lists the two ways a map can update its bearing.
 */
package app.map.api;

public enum BearingUpdateMode {
    REGULAR,
    ACTIVE_COMPASS
}
