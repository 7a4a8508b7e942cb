package app.net.http;

/**
 * Interface to cancel a running request.
 */
public interface Cancellable {
    /**
     * cancel download.
     */
    void cancel();
}
