package app.json;

/**
 * Thrown by {@link JsonMapper} when JSON text cannot be mapped to the asked type.
 */
public class MappingException extends JsonReadException {

    public MappingException(String message, Throwable cause) {
        super(message, cause);
    }
}
