package de.talnolor.hci.model;

/**
 * Verdict on the client version. The order is the one HciUtils.toClientInfo maps: OK, denied,
 * annotated.
 */
public enum HCIClientInfoCode {
    OK,
    DENIED,
    ANNOTATED;
}
