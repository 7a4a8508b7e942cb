package app.json;

/**
 * Thrown when JSON text cannot be read into the asked type, or when read content is invalid for
 * the caller.
 */
public class JsonReadException extends RuntimeException {

    public JsonReadException(String message) {
        super(message);
    }

    public JsonReadException(String message, Throwable cause) {
        super(message, cause);
    }
}
