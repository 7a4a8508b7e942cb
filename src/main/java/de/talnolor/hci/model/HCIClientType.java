package de.talnolor.hci.model;

/**
 * Kind of client that sends a request.
 */
public enum HCIClientType {
    AND;
}
