package app.events.request;

/**
 * Listener of a request to the server: told when it starts, of the bytes of the answer, of an
 * error, when it is cancelled and when it has finished.
 */
public interface ConnectionCallback {
    /** The request starts; nothing to do by default. */
    default void onStart() {
    }

    /** The raw answer of the server; listeners that read the parsed result need not look. */
    default void onData(byte[] data) {
    }

    void onError(RequestError error);

    /** The request was cancelled; nothing to do by default. */
    default void onCancelled() {
    }

    void onFinished();
}
