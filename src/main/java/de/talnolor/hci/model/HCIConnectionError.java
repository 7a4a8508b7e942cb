package de.talnolor.hci.model;

/**
 * Error of a single connection. The order is the one TripConnection maps: 0 expired, 5 warning,
 * the rest are no error.
 */
public enum HCIConnectionError {
    EXPIRED,
    NOT_RT,
    PARTIAL,
    REPLACED,
    RT_CHANGED,
    WARN;
}
