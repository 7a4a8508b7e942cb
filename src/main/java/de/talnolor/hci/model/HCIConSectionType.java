package de.talnolor.hci.model;

/**
 * Kind of a connection section: a ride on a journey or one of the ways between rides.
 */
public enum HCIConSectionType {
    BIKE,
    CHKI,
    CHKO,
    DEVI,
    JNY,
    KISS,
    PARK,
    TAXI,
    TETA,
    TRSF,
    WALK;
}
