package de.talnolor.hci.model;

/**
 * State of a subscription.
 */
public enum HCISubscrStatus {
    ACTIVE,
    SNOOZED_TODAY;
}
