package app.ticket;

import java.util.List;

/**
 * Result of reading the customer's data from the ticket shop.
 */
public interface CustomerDataCallback {
    void onSuccess(List<String> customerDataList);

    void onError(String errorCode);

    void onSessionExpired(String errorCode, String accessToken);
}
