package app.net;

/**
 * A request failed: its error code and message.
 */
public class RequestException extends Exception {

    public final int code;

    public RequestException(int code, String message) {
        super(message);
        this.code = code;
    }
}
