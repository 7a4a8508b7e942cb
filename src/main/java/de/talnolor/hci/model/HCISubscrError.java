package de.talnolor.hci.model;

/**
 * Error of a subscription service that refers to a missing user or channel.
 */
public enum HCISubscrError {
    NO_SUCH_CHANNEL,
    NO_SUCH_USER;
}
