package app.push2;

/**
 * Progress of a push server request: started, retried after a new registration at the server,
 * finished with success, or failed with a message. Start and retry are optional to listen to.
 */
public interface ProgressListener {
    default void onStart() {
    }

    default void onRetry() {
    }

    void onSuccess();

    void onError(CharSequence message);
}
