package de.talnolor.hci.model;

/**
 * Whether a time refers to departure or arrival.
 */
public enum HCILocationDataType {
    ARR,
    DEP;
}
