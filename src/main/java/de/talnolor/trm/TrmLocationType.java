package de.talnolor.trm;

/**
 * The role of the location a targeted message refers to.
 */
public enum TrmLocationType {
    DEPARTURE,
    DESTINATION
}
