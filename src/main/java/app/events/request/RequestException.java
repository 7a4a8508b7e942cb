/*
 * Checked exception carrying a RequestError, with the message formatted as code (detail):
 * description, for example NO_RESPONSE (timeout): null.
 */
package app.events.request;

public class RequestException extends Exception {
    public final RequestError error;

    public RequestException(RequestError requestError) {
        super(String.format("%s (%s): %s", requestError.errorCode, requestError.detail, requestError.description));
        this.error = requestError;
    }
}
