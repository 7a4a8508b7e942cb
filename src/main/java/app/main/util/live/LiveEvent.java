package app.main.util.live;

/**
 * A source of one-time events, such as errors to show once.
 */
public interface LiveEvent<T> {

    /** Sends an event; may be called from any thread. */
    void postEvent(T event);
}
