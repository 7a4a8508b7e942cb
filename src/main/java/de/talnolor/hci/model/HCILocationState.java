package de.talnolor.hci.model;

/**
 * State of a location: B broken, M still to be matched (refined), U updated, V valid.
 */
public enum HCILocationState {
    B,
    M,
    U,
    V;
}
