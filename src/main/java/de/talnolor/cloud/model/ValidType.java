package de.talnolor.cloud.model;

/**
 * The type of something's validity. ValidTypeResponse's status codes follow the declaration order
 * (0, 101, 305, 400, 606), so the order of the constants stays as it is.
 */
public enum ValidType {
    VALID,
    EXPIRED,
    NOT_YET_VALID,
    INVALID,
    UNKNOWN
}
