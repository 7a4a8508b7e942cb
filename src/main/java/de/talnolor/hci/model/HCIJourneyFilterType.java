package de.talnolor.hci.model;

/**
 * What a journey filter compares.
 */
public enum HCIJourneyFilterType {
    ATTRJ,
    CTX_RECON,
    JID,
    PID,
    PROD,
    STATIONS,
    LINE;
}
