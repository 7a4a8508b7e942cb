/*
 * Describes the outcome of a request with an ErrorCode, a detail string and an optional display
 * description. NONE is the only code treated as success, and hasError and isSuccess are exact
 * opposites computed from it. A null errorCode counts as an error. RequestException wraps an
 * instance for throwing, and ListenerRegistry subclasses build one through buildError.
 */
package app.events.request;

public class RequestError {
    /**
     * Free text stored as given; RequestException prints it in parentheses after the code.
     */
    public String detail;
    /**
     * Optional: the two-argument constructor leaves it null, and RequestException then prints the
     * text null.
     */
    public CharSequence description;
    public ErrorCode errorCode;

    /**
     * Within this package only NONE is checked. The other constants are passed through unchanged
     * so callers can tell them apart.
     */
    public enum ErrorCode {
        NONE,
        CANCELLED,
        UNKNOWN,
        UPDATE_REQUIRED,
        AUTHENTIFICTAION,
        REQUEST_INVALID,
        REQUEST_INCOMPLETE,
        REQUEST_UNSUPPORTED,
        REQUEST_SEARCHMODE_IMPOSSIBLE,
        DEVICE_OFFLINE,
        SERVER_CONNECTION_ERROR,
        INTERNAL_STORAGE_ERROR,
        ONLINE_MATCH_FAILED,
        NO_RESPONSE,
        RESPONSE_EMPTY,
        RESULT_INVALID,
        RESULT_REQUEST_OUTDATED,
        P2W_FAILED,
        SOT_ERROR,
        SOT_BEFORE_START,
        SOT_AFTER_ARRIVAL,
        SOT_ALTERNATIVES_AT_DESTINATION,
        SOT_TRAIN_CANCELLED,
        SOT_RECONSTRUCTION_FAILED,
        SOT_EARLY,
        SOT_LATE,
        SCROLL_NOT_POSSIBLE,
        TRIPSEARCH_EMPTY_RESULT,
        TRAINSEARCH_EMPTY_RESULT,
        H_200,
        H_390,
        H_410,
        H_455,
        H_460,
        H_480,
        H_481,
        H_482,
        H_500,
        H_887,
        H_888,
        H_889,
        H_890,
        H_891,
        H_892,
        H_895,
        H_899,
        H_900,
        H_901,
        H_9220,
        H_9230,
        H_9240,
        H_9250,
        H_9260,
        H_9280,
        H_9300,
        H_9320,
        H_9360,
        H_9380,
        H_9400,
        CGI_FAIL,
        CGI_MEMORY,
        CGI_COMMUNICATION,
        CGI_VERSION,
        CLOUD_WRITE_ERROR,
        CLOUD_READ_ERROR,
        CLOUD_PARSE_ERROR,
        HAMM,
        HAMM_LOAD,
        LOCATIONS_TOO_CLOSE,
        INVALID_CAPTCHA_TOKEN,
        GRAPH,
        SUB_GRAPH,
        VIEW,
        PLANRT_TOO_OLD
    }

    public RequestError(ErrorCode errorCode, String detail) {
        this.errorCode = errorCode;
        this.detail = detail;
        this.description = null;
    }

    public RequestError(ErrorCode errorCode, String detail, CharSequence description) {
        this.errorCode = errorCode;
        this.detail = detail;
        this.description = description;
    }

    public boolean hasError() {
        return this.errorCode != ErrorCode.NONE;
    }

    public boolean isSuccess() {
        return this.errorCode == ErrorCode.NONE;
    }
}
