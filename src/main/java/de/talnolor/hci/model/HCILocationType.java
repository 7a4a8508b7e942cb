package de.talnolor.hci.model;

/**
 * Kind of location. The order is the one LocationConverter maps: A address, C coordinate, HL, MCP,
 * P point of interest, S station; ALL matches any.
 */
public enum HCILocationType {
    A,
    ALL,
    AP,
    C,
    HL,
    MCP,
    P,
    S;
}
