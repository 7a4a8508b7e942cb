package de.talnolor.tracking;

import de.talnolor.tracking.data.TrackingEntry;

/**
 * A tracking backend: gets the sessions, events and screens the app tracks.
 */
public interface UsageTracker {
    /**
     * The user's tracking identity (e.g. after an opt-in change) has to be taken anew.
     */
    void updateIdentity();

    void startSession(TrackingEntry session);

    void endSession();

    void trackEvent(TrackingEntry event);

    void trackScreen(TrackingEntry screen);
}
