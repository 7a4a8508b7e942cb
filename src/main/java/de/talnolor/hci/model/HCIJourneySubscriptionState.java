package de.talnolor.hci.model;

/**
 * Whether a journey or connection can be subscribed to: F fully, N not, P in parts.
 */
public enum HCIJourneySubscriptionState {
    F,
    N,
    P;
}
