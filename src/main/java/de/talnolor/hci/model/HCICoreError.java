package de.talnolor.hci.model;

/**
 * Error of a whole request. The order is the one HciUtils.toErrorCode maps; OK (ordinal 8) hands
 * over to the service errors.
 */
public enum HCICoreError {
    AUTH,
    CLIENTVERSION,
    UNKNOWN,
    GRAPH,
    HAMM,
    HAMM_LOAD,
    MEMORY,
    SERVER,
    OK,
    PARSE,
    SUBGRAPH,
    VERSION,
    VIEW,
    INTERNAL;
}
