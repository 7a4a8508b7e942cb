package de.talnolor.tracking;

import java.util.Map;

/**
 * A tracker that an embedding application registers to receive the app's events and screens.
 */
public interface ExternalTracker {
    void trackEvent(String name, Map<String, String> params);

    void trackScreen(String name, Map<String, String> params);
}
