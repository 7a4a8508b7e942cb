/*
 * Receives failed start, pause or resume attempts; startNavigation sends NOT_STARTED with a null
 * message.
 */
package c.a.f0.navigation;

public interface StateListener {
    void onStateChanged(StartState state, String message);

    enum StartState {
        NOT_STARTED,
        NOT_PAUSED,
        NOT_RESUMED
    }
}
