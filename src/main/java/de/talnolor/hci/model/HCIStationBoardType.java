package de.talnolor.hci.model;

/**
 * Whether a station board lists departures or arrivals.
 */
public enum HCIStationBoardType {
    ARR,
    DEP;
}
