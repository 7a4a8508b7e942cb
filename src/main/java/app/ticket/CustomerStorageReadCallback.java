package app.ticket;

/**
 * Result of reading a value from the ticket shop's customer storage.
 */
public interface CustomerStorageReadCallback {
    void onSuccess(String key, String accessibleValue);

    void onError(String errorCode);

    void onSessionExpired(String errorCode, String accessToken);
}
