package app.tariff.filter;

/**
 * The tariff filter configuration could not be read.
 */
public class FilterConfigException extends RuntimeException {
    public FilterConfigException(String message) {
        super(message);
    }

    public FilterConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
