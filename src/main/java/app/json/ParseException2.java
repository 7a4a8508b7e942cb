package app.json;

/**
 * Thrown when JSON text cannot be read into the asked type, or when read content is invalid for
 * the caller.
 */
public class ParseException2 extends RuntimeException {

    public ParseException2(String message) {
        super(message);
    }

    public ParseException2(String message, Throwable cause) {
        super(message, cause);
    }
}
