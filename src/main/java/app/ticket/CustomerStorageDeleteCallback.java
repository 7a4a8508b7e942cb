package app.ticket;

/**
 * Result of deleting a value from the ticket shop's customer storage.
 */
public interface CustomerStorageDeleteCallback {
    void onSuccess();

    void onError(String errorCode);

    void onSessionExpired(String errorCode, String accessToken);
}
