package de.talnolor.hci.model;

/**
 * How a location is shown. The order is the one LocationConverter maps to the location view mode.
 */
public enum HCILocationViewMode {
    LI,
    LO,
    NI,
    PO,
    SB,
    SI,
    TI;
}
