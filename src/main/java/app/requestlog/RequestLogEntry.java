package app.requestlog;

import java.util.Map;

/**
 * One logged HTTP exchange as {@link RequestLoader} reads it back from the request log: the
 * request and, when one arrived, the response.
 */
public class RequestLogEntry {

    public final String requestId;
    /** When the request started, as logged. */
    public final String timestamp;
    public final String requestBody;
    public final String httpMethod;
    public final Map<String, String> requestHeaders;
    public final byte[] responseBody;
    public final Map<String, String> responseHeaders;
    public final String url;
    /** Headline of the entry: its HTTP method. */
    public final String title;
    /** State line of the entry: when it was sent. */
    public final String status;

    public RequestLogEntry(String requestId, String timestamp, String requestBody, String httpMethod,
            Map<String, String> requestHeaders, byte[] responseBody, Map<String, String> responseHeaders, String url) {
        this.requestId = requestId;
        this.timestamp = timestamp;
        this.requestBody = requestBody;
        this.httpMethod = httpMethod;
        this.requestHeaders = requestHeaders;
        this.responseBody = responseBody;
        this.responseHeaders = responseHeaders;
        this.url = url;
        this.title = httpMethod;
        this.status = timestamp;
    }
}
