package de.talnolor.hci.model;

/**
 * Result code of a subscription service.
 */
public enum HCISubscrResultCode {
    OK,
    FAIL;
}
