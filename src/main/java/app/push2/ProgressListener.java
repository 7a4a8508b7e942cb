package app.push2;

/**
 * Progress of a push server request: started, finished with success, or failed with a message.
 */
public interface ProgressListener {
    void onStart();

    void onSuccess();

    void onError(CharSequence message);
}
