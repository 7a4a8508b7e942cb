package app.status;

/**
 * A response with a status code: the one it is created with, unless a subclass computes it.
 */
public class ResponseBase {

    public final int statusCode;

    public ResponseBase(int statusCode) {
        this.statusCode = statusCode;
    }

    public int toStatusCode() {
        return statusCode;
    }
}
