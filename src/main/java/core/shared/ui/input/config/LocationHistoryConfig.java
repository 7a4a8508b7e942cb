package core.shared.ui.input.config;

import core.shared.request.input.InputCallback;

/**
 * The location history part of a location input tab: the history is listed under the input, and
 * a location picked from it goes to the callback.
 */
public class LocationHistoryConfig {
    public final InputCallback callback;

    public LocationHistoryConfig(InputCallback callback) {
        this.callback = callback;
    }
}
