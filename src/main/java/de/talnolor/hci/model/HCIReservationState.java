package de.talnolor.hci.model;

/**
 * Reservation state of a connection. The order is the one TripConnection maps: all classes, first
 * class, none, second class.
 */
public enum HCIReservationState {
    ALL,
    FIRST,
    NONE,
    SECOND;
}
