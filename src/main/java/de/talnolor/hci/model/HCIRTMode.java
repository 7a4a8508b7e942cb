package de.talnolor.hci.model;

/**
 * Use of real-time data in a search.
 */
public enum HCIRTMode {
    HYBRID,
    OFF,
    SERVER_DEFAULT;
}
