package app.ticket;

/**
 * Result of saving a value into the ticket shop's customer storage.
 */
public interface CustomerStorageWriteCallback {
    void onSuccess();

    void onError(String errorCode);

    void onSessionExpired(String errorCode, String accessToken);
}
