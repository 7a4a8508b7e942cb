package app.base;

import java.io.IOException;

/**
 * A request to a server failed: no connection, or an answer that is no success.
 */
public class NetworkException extends IOException {

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
