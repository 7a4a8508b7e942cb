package app.ticket;

/**
 * Receives the outcome of an access token request to the ticket shop that did not give a token:
 * the error code and, if the session ran out, the session.
 */
public interface TokenCallback {
    void reportError(String message, String session);
}
