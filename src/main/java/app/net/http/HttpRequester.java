/*
 * Performs a blocking HTTP request by handing the work to a background thread. execute stores the
 * url, headers, sink and method in fields, starts a thread on this object and waits on its monitor
 * until run has called fetch and notified it. fetch optionally moves POST query parameters into
 * the body, then opens a connection per redirect hop with user agent, basic auth, headers and
 * body. readResponse then either streams bytes to the sink or collects them into an array, and
 * results and failures travel back through the response and error fields. cancel sets a flag and
 * starts another thread on run, which wakes the waiter and closes the open streams and connection.
 */
package app.net.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.common.AppUtils;
import app.common.StringDecoder;
import app.requestlog.LogSink;
import app.requestlog.RequestLogStore;
import app.requestlog.ResponseWriter;
import app.core.ConfigBase;
import app.core.TalnolorException;
import app.push.ByteSink;

import de.talnolor.app.MainConfig;
import de.talnolor.data.TalnolorDataTypes;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.net.ssl.SSLException;

/**
 * Runs an HTTP request on a separate thread and waits for its result.
 */
public class HttpRequester implements Runnable, Cancellable {
    /**
     * HTTP connection object.
     */
    public HttpURLConnection connection;
    /**
     * Used for the connectivity check, the user agent and request logging.
     */
    public Context context;

    /**
     * Output stream of the request body on the current hop; closed and cleared by closeStreams.
     */
    public OutputStream requestBody;

    /**
     * Stream being read for the response; readResponse and readErrorBody set it, and the finally
     * block of readResponse closes and clears it.
     */
    public InputStream responseStream;

    /**
     * Url given to the last execute call; exceptions from the read and redirect steps report this
     * url even after a redirect has changed the target.
     */
    public String url;

    /**
     * Extra request headers for the current call, applied again on every hop; may be null.
     */
    public Hashtable<String, String> headers;

    /**
     * sink for byte handling.
     */
    public ByteSink sink;

    /**
     * Exception object.
     */
    public Exception error;

    /**
     * Storage for received data.
     */
    public byte[] response;

    /**
     * Flag to mark that download has been cancelled.
     */
    public boolean cancelled;

    /**
     * specifies the connection type.
     */
    public TalnolorDataTypes.HttpMethod method;

    /**
     * Standardkonstruktor.
     */
    public HttpRequester(Context c) {
        super();
        this.connection = null;
        this.requestBody = null;
        this.responseStream = null;
        this.error = null;
        this.response = null;
        this.cancelled = false;
        // POST is only a starting value; execute replaces it with the caller's method before the
        // thread starts.
        this.method = TalnolorDataTypes.HttpMethod.POST;
        this.context = c;
    }

    /**
     * Connect timeout in milliseconds, applied to each hop in openConnection.
     */
    public int connectTimeout = 30000;

    /**
     * Read timeout in milliseconds; HttpURLConnection treats 0 as no timeout, so reads wait
     * without limit.
     */
    public int readTimeout = 0;

    /**
     * bricht einen Download ab.
     */
    @Override
    public synchronized void cancel() {
        // The flag is never reset, so every later execute call on this object throws the cancel
        // error at once.
        this.cancelled = true;

        // The new thread runs run with the flag set, which notifies a caller waiting in execute
        // and closes the current streams and connection; cancel itself returns without waiting for
        // that.
        new Thread(this).start();
    }

    /**
     * closes all open streams and sets objects to null.
     */
    public final void closeStreams() {
        // Each close is wrapped on its own so one failing stream does not stop the others from
        // being closed and the fields from being cleared.
        if (this.requestBody != null) {
            try {
                this.requestBody.close();
            } catch (Throwable ignored) {
            }
        }
        this.requestBody = null;

        if (this.responseStream != null) {
            try {
                this.responseStream.close();
            } catch (Throwable ignored) {
            }
        }
        this.responseStream = null;

        try {
            if (this.connection != null) {
                this.connection.disconnect();
            }
        } catch (Exception ignored) {
        }
        this.connection = null;
    }

    /**
     * sendet einen HTTP Post Request.
     *
     * @param url the uri to target
     * @return the response body
     */
    public byte[] post(String url) throws TalnolorException {
        // Delegates with no extra headers.
        return post(url, null);
    }

    /**
     * send a HTTP Post request.
     *
     * @param url         the uri to post to
     * @param inputParams a table with additional header settings
     */
    public byte[] post(String url, Hashtable<String, String> inputParams) throws TalnolorException {
        return request(url, inputParams, TalnolorDataTypes.HttpMethod.POST);
    }

    /**
     * send a HTTP request.
     *
     * @param url         the uri to post to
     * @param inputParams a table with additional header settings
     */
    public synchronized byte[] request(String url, Hashtable<String, String> inputParams, TalnolorDataTypes.HttpMethod method) throws TalnolorException {
        // Passes a null sink, so the result comes back as a byte array.
        return execute(url, inputParams, null, method);
    }

    /**
     * send a HTTP request
     *
     * @param url         the url to post to
     * @param inputParams a table containing additional header infos
     * @param sink        a sink where the received bytes shall be passed to
     * @param method      the method to use
     * @return null if sink is used, the data received from the server otherwise
     */
    public synchronized byte[] execute(String url, Hashtable<String, String> inputParams, ByteSink sink, TalnolorDataTypes.HttpMethod method) throws TalnolorException {
        // Checked on the calling thread before any thread is started, so an offline device fails
        // at once with ERROR_DEVICE_OFFLINE.
        if (!AppUtils.isNetworkConnected(this.context)) {
            throw new TalnolorException(TalnolorDataTypes.NetworkStatuscodes.ERROR_DEVICE_OFFLINE.value(), "offline", url);
        }
        if (cancelled) {
            throw new TalnolorException(TalnolorDataTypes.NetworkStatuscodes.ERROR_KILLME.value(), "cancel", url);
        }
        // These fields are the only input to run and fetch, so they are set before the thread
        // starts; error is cleared so a failure from an earlier call is not reported again.
        this.method = method;
        this.url = url;
        this.headers = inputParams;
        this.sink = sink;
        this.error = null;

        // start thread for downloading
        new Thread(this).start();

        // The monitor is held from the start of this synchronized method until wait releases it,
        // and run notifies inside a synchronized block, so the notify cannot arrive before this
        // wait begins. An exception from wait is swallowed and the checks below still run.
        try {
            // warte auf Benachrichtigung durch die run Methode, dass Download fertig
            wait();
        } catch (Exception ignored) {
        }

        // Cancellation takes precedence over any result or error the fetch thread may have stored.
        if (this.cancelled) {
            // download abgebrochen
            throw new TalnolorException(TalnolorDataTypes.NetworkStatuscodes.ERROR_KILLME.value(), "cancel", url);
        }
        // A TalnolorException or IllegalArgumentException is rethrown unchanged; any other exception
        // is wrapped in an IllegalArgumentException.
        if (this.error != null) {
            // thread wurde mit Fehler beendet

            // wenn fehler einfach weiterwerfen
            if (this.error instanceof TalnolorException) {
                throw (TalnolorException) this.error;
            } else if (this.error instanceof IllegalArgumentException) {
                throw (IllegalArgumentException) this.error;
            } else {
                throw new IllegalArgumentException(this.error);
            }
        }
        // A non-null response means no sink was used; the field is cleared so the same array is
        // not handed out by a later call.
        if (this.response != null) {
            // wenn response != null dann wurde keine sink verwendet, sondern byte[]
            final byte[] res = this.response;
            this.response = null;
            return res;
        }
        // With neither a response nor a sink there is nothing to return, so this state is reported
        // as ERROR_UNKNOWN.
        if (this.sink == null) {
            // byte[] kann aber auch leer sein, wenn sink verwendet wurde
            // response und sink sollten in diesem Fall nicht null sein
            throw new TalnolorException(TalnolorDataTypes.NetworkStatuscodes.ERROR_UNKNOWN.value(), "unknown state", url);
        }
        // Sink calls end here: the bytes already went to the sink, so null is returned and the
        // reference is dropped.
        this.sink = null;

        // fertig
        return null;
    }

    /**
     * runs the download task in a thread.
     */
    public byte[] fetch(String inputUrl) throws TalnolorException {
        // Debug builds log the url tagged with the current thread id.
        if (AppUtils.isDebugBuild()) {
            Log.e("URL " + Thread.currentThread().getId(), inputUrl);
        }

        ConfigBase config = MainConfig.instance;

        // the url to connect to
        String request = inputUrl;
        String requestParam = null;

        int requestIndex = inputUrl.indexOf('?');
        if (this.method == TalnolorDataTypes.HttpMethod.POST && requestIndex > 0) {
            requestParam = inputUrl.substring(requestIndex + 1);
            request = inputUrl.substring(0, requestIndex);
        }

        long now = System.currentTimeMillis();
        // Joins the time in milliseconds and the thread id, e.g. 1000 and 42 give "1000_42"; it
        // ties the logged request to the response log written later.
        String requestId = now + "_" + Thread.currentThread().getId();

        // A body starting with "<" is sent unchanged; otherwise the comma-separated GETPARAMS
        // preference names the keys to move back into the query string.
        if (!TextUtils.isEmpty(requestParam) && !requestParam.startsWith("<")) {
            String getParams = config.preferences.getString("GETPARAMS", null);
            if (getParams != null) {
                Vector<String> params = new Vector<>();

                String[] getParamTokens = app.util.AppUtils.splitString(getParams, ",");
                for (String getParamToken : getParamTokens) {
                    params.addElement(getParamToken.trim());
                }

                String[] parts = app.util.AppUtils.splitString(requestParam, "&");
                StringBuilder getPart = new StringBuilder();
                StringBuilder postPart = new StringBuilder();

                // Trace with GETPARAMS "a, c" and body "a=1&b=2&c": the keys are a, b and c (a
                // part without '=' is its own key), so getPart becomes "a=1&c&" and postPart
                // "b=2&". Blank parts are dropped.
                for (String part : parts) {
                    if (TextUtils.isEmpty(part.trim())) {
                        continue;
                    }
                    int pos = part.indexOf('=');
                    String key = pos >= 0 ? part.substring(0, pos) : part;
                    if (params.contains(key)) {
                        getPart.append(part);
                        getPart.append('&');
                        continue;
                    }
                    postPart.append(part);
                    postPart.append('&');
                }

                String post;
                // The trailing '&' is removed; if every parameter moved to the query, the body
                // becomes null and nothing is written.
                if (postPart.length() > 0) {
                    postPart.setLength(postPart.length() - 1);
                    post = postPart.toString();
                } else {
                    post = null;
                }

                if (getPart.length() > 0) {
                    getPart.setLength(getPart.length() - 1);
                    request = request + "?" + getPart;
                }

                requestParam = post;
            }
        }

        try {
            // Logs the possibly rewritten url and body before connecting; headers may be null
            // here.
            LogSink.instance.logRequest(context, now, requestId, request, requestParam, this.method.toString(), this.headers == null ? null : this.headers.entrySet());

            // establish connection
            while (request != null) {
                // Each pass is one hop: a fresh connection gets user agent, auth, headers and the
                // same body, and followRedirect returns the next url or null to stop.
                openConnection(request);

                // Checked after each connection is opened, so a cancel between hops stops before
                // that hop's request is sent.
                if (cancelled) {
                    throw new TalnolorException(TalnolorDataTypes.NetworkStatuscodes.ERROR_KILLME.value(), "cancel", inputUrl);
                }
                connection.setRequestProperty("User-Agent", AppUtils.getUserAgent(this.context));
                // BASE Auth
                String baseAuthUrl = config.preferences.getString("BASE_AUTH_URL", null);
                // Matched against the start of the url of the current hop, so each redirect target
                // gets its own auth decision.
                if (!TextUtils.isEmpty(baseAuthUrl) && request.startsWith(baseAuthUrl)) {
                    // Both keys must be present; the stored values are passed through
                    // StringDecoder, joined as "user:pw" and Base64 encoded without line breaks
                    // for a Basic header.
                    if (config.preferences.values.containsKey("BASE_AUTH_USER") &&
                            config.preferences.values.containsKey("BASE_AUTH_PW")) {
                        String user = StringDecoder.decodeString(config.preferences.getString("BASE_AUTH_USER", null));
                        String pw = StringDecoder.decodeString(config.preferences.getString("BASE_AUTH_PW", null));
                        String owner = user + ":" + pw;
                        owner = Base64.encodeToString(owner.getBytes(), Base64.NO_WRAP);
                        connection.setRequestProperty("Authorization", "Basic " + owner);
                    }
                }

                // open Post
                this.requestBody = openRequestBody(requestParam);

                // Reading the response code here sends the request; on a redirect the old
                // connection is disconnected and the loop continues with the new url.
                request = followRedirect();
            }

            // get response from server
            byte[] resp = readResponse();

            // After the loop the connection holds the final response; its headers and body are
            // written to the log store asynchronously under the same request id, with
            // LogSink.instance cast to RequestLogStore.
            LogSink logSink = LogSink.instance;
            Map<String, List<String>> headerFields = connection.getHeaderFields();
            app.util.AppUtils.doAsync(new ResponseWriter((RequestLogStore) logSink, context, requestId, headerFields, resp));

            return resp;
        } finally {
            // Runs on both success and failure, so the connection is disconnected and the streams
            // are closed even when reading throws.
            closeStreams();
        }
    }

    /**
     * Synchronized so the flag is read under the same monitor that cancel uses.
     */
    public synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * prepares a http connection.
     *
     * @param request represents the target
     */
    public final void openConnection(String request) throws TalnolorException {
        try {
            // Connection creation is delegated to UrlBuilder; any failure here, including one from
            // setRequestMethod, becomes ERROR_CONN_OPEN.
            this.connection = (HttpURLConnection) UrlBuilder.openConnection2(this.context, request);
            this.connection.setRequestMethod(this.method.toString());
            this.connection.setConnectTimeout(this.connectTimeout);
            this.connection.setReadTimeout(this.readTimeout);
        } catch (Exception x) {
            throw new TalnolorException(TalnolorDataTypes.NetworkStatuscodes.ERROR_CONN_OPEN.value(),
                    x.toString(), request);
        }
    }

    /**
     * read the response stream and return it as a byte[].
     *
     * @return the response body
     */
    public final byte[] readResponse() throws TalnolorException {
        byte[] resp = null;

        try {
            try {
                // determine is we want to read data or error stream
                if (this.connection.getResponseCode() / 100 == 2) {
                    this.responseStream = this.connection.getInputStream();
                } else {
                    int code = this.connection.getResponseCode();
                    String message = this.connection.getResponseMessage();
                    // For a non-2xx code the exception carries the status code and message, with
                    // the error body in its data field, or null if that body cannot be read.
                    byte[] body = readErrorBody();
                    TalnolorException error = new TalnolorException(code, message, this.url);
                    error.data = body;
                    throw error;
                }
            } catch (final TalnolorException x) {
                // Rethrown as is so the catch-all below does not rewrap it as ERROR_STREAM_OPEN.
                throw x;
            } catch (java.io.FileNotFoundException ex) {
                // if we are getting 40x or 50x status, we may have to read
                // the error stream
                try {
                    // A FileNotFoundException from getInputStream is answered by reading the error
                    // stream as if it were the body, so this case returns data instead of
                    // throwing.
                    this.responseStream = this.connection.getErrorStream();
                } catch (Exception ioe2) {
                    throw new TalnolorException(TalnolorDataTypes.NetworkStatuscodes.ERROR_STREAM_OPEN.value(),
                            ex.toString(), this.url);
                }
            } catch (Exception ioe) {
                throw new TalnolorException(TalnolorDataTypes.NetworkStatuscodes.ERROR_STREAM_OPEN.value(),
                        ioe.toString(), this.url);
            }

            // With a sink, bytes are passed to it one at a time and the method returns null;
            // nothing is buffered.
            if (this.sink != null) {
                // there are bytes to eat

                try {
                    final byte[] buf = new byte[1024];
                    int r;
                    while ((r = this.responseStream.read(buf)) != -1) {
                        for (int i = 0; i < r; i++) {
                            this.sink.consume(buf[i]);
                        }
                    }
                } catch (IllegalArgumentException x) {
                    if (AppUtils.isDebugBuild()) {
                        x.printStackTrace();
                    }
                    throw x;
                } catch (RuntimeException x) {
                    // Other runtime exceptions, such as those raised by the sink, become
                    // IllegalArgumentException keeping only the message; execute rethrows that
                    // type unchanged.
                    throw new IllegalArgumentException(x.getMessage());
                } catch (OutOfMemoryError x) {
                    if (AppUtils.isDebugBuild()) {
                        x.printStackTrace();
                    }
                    throw new TalnolorException(
                            TalnolorDataTypes.NetworkStatuscodes.ERROR_OUT_OF_MEMORY,
                            x.toString(), this.url);
                } catch (Exception x) {
                    if (AppUtils.isDebugBuild()) {
                        x.printStackTrace();
                    }
                    throw new TalnolorException(TalnolorDataTypes.NetworkStatuscodes.ERROR_STREAM_READ.value(),
                            x.toString(), this.url);
                }
            } else {
                int length;
                try {
                    length = this.connection.getContentLength();
                } catch (Exception x) {
                    throw new TalnolorException(TalnolorDataTypes.NetworkStatuscodes.ERROR_STREAM_LENGTH.value(),
                            x.toString(), this.url);
                }

                // The header length describes the compressed bytes, so a gzip stream is read as if
                // no length were given.
                if (this.responseStream instanceof java.util.zip.GZIPInputStream) {
                    // read gzip streams without a fixed length
                    length = 0;
                }

                if (length > 0) {
                    // we got a length for the response body

                    try {
                        // read body into byte[] with proper size
                        resp = new byte[length];
                        int alreadyRead = 0;
                        int read;

                        // read may return fewer bytes than asked, so it loops; a stream that ends
                        // early leaves alreadyRead short, e.g. 480 of 500, which throws
                        // ERROR_STREAM_LENGTH_WRONG.
                        while (alreadyRead < length && (read = this.responseStream.read(resp, alreadyRead, length - alreadyRead)) != -1) {
                            alreadyRead += read;
                        }
                        if (alreadyRead != length) {
                            throw new TalnolorException(TalnolorDataTypes.NetworkStatuscodes.ERROR_STREAM_LENGTH_WRONG,
                                    "Wrong download length: got " + alreadyRead + ", expected " + length,
                                    this.url);
                        }
                    } catch (TalnolorException x) {
                        throw x;
                    } catch (OutOfMemoryError x) {
                        throw new TalnolorException(TalnolorDataTypes.NetworkStatuscodes.ERROR_OUT_OF_MEMORY,
                                x.toString(), this.url);
                    } catch (Exception x) {
                        throw new TalnolorException(TalnolorDataTypes.NetworkStatuscodes.ERROR_STREAM_LENGTH_READ.value(),
                                x.toString(), this.url);
                    }
                } else {
                    // we got no length information about the response body
                    // use output stream instead
                    final ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // A length of 0 or -1 (unknown) reads 1024-byte chunks until end of stream; an
                    // empty body yields an empty array, not null.
                    try {
                        final byte[] buf = new byte[1024];
                        int r;
                        while ((r = this.responseStream.read(buf)) != -1) {
                            out.write(buf, 0, r);
                        }
                        // convert output stream to byte[]
                        resp = out.toByteArray();
                        out.close();
                    } catch (OutOfMemoryError x) {
                        throw new TalnolorException(TalnolorDataTypes.NetworkStatuscodes.ERROR_OUT_OF_MEMORY,
                                x.toString(), this.url);
                    } catch (Exception x) {
                        throw new TalnolorException(TalnolorDataTypes.NetworkStatuscodes.ERROR_STREAM_READ.value(),
                                x.toString(), this.url);
                    }
                }
            }
        } finally {
            // Closes the stream on every path, including the error paths, so the next hop or call
            // starts without a response stream.
            if (this.responseStream != null) {
                try {
                    this.responseStream.close();
                } catch (Throwable ignored) {
                }
            }
            this.responseStream = null;
        }

        return resp;
    }

    /**
     * Reads the whole error stream and returns it, or null on any failure, including a missing
     * error stream; the stream is kept in responseStream so the finally block of readResponse
     * closes it.
     */
    public final byte[] readErrorBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            this.responseStream = this.connection.getErrorStream();
            byte[] buf = new byte[1024];
            int r;
            while ((r = this.responseStream.read(buf)) != -1) {
                out.write(buf, 0, r);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                out.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * follows a possible redirect.
     *
     * @return possible redirect url
     */
    public final String followRedirect() throws TalnolorException {
        String resp = null;
        final int code;
        try {
            // getResponseCode sends the request and waits for the status line; a failure whose
            // message mentions "certificate" is reported as ERROR_CERTIFICATE, any other as
            // ERROR_RESPONSE.
            code = this.connection.getResponseCode();
        } catch (Exception x) {
            if (!TextUtils.isEmpty(x.getMessage()) && x.getMessage().contains("certificate")) {
                throw new TalnolorException(TalnolorDataTypes.NetworkStatuscodes.ERROR_CERTIFICATE.value(),
                        x.toString(), this.url);
            }
            throw new TalnolorException(TalnolorDataTypes.NetworkStatuscodes.ERROR_RESPONSE.value(),
                    x.toString(), this.url);
        } catch (Throwable x) {
            // Throwables that are not exceptions, such as errors, are mapped to ERROR_RESPONSE as
            // well.
            throw new TalnolorException(TalnolorDataTypes.NetworkStatuscodes.ERROR_RESPONSE,
                    x.toString(), this.url);
        }
        try {
            // Codes 301, 303, 302 and 307 count as redirects; any other code returns null and ends
            // the loop in fetch.
            if (code == HttpURLConnection.HTTP_MOVED_PERM ||
                    code == HttpURLConnection.HTTP_SEE_OTHER ||
                    code == HttpURLConnection.HTTP_MOVED_TEMP ||
                    code == 307) {
                resp = this.connection.getHeaderField("Location");
                if (resp == null) {
                    throw new TalnolorException(
                            TalnolorDataTypes.NetworkStatuscodes.ERROR_FOLLOW_REDIRECT.value(),
                            "redirect is null", this.url);
                }
                if (resp.startsWith("/")) {
                    // resolve a relative location against the current url
                    resp = new java.net.URL(this.connection.getURL(), resp).toString();
                }
                // The redirected connection is dropped here because fetch opens a new one for the
                // target.
                this.connection.disconnect();
            }
        } catch (Exception x) {
            throw new TalnolorException(TalnolorDataTypes.NetworkStatuscodes.ERROR_FOLLOW_REDIRECT.value(),
                    x.toString(), this.url);
        }

        return resp;
    }

    /**
     * open an output stream to the server.
     *
     * @param parameters the parameters to write into the stream
     * @return the outputstream to write parameters to.
     */
    public final OutputStream openRequestBody(String parameters) throws TalnolorException {
        // set header properties
        try {
            // Caller headers are applied first, so a Content-Type given there is kept; otherwise
            // plain text in UTF-8 is set.
            if (this.headers != null) {
                for (Map.Entry<String, String> e : this.headers.entrySet()) {
                    this.connection.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if ((connection.getRequestProperties() != null) &&
                    !connection.getRequestProperties().containsKey("Content-Type")) {
                this.connection.setRequestProperty(
                        "Content-Type", "text/plain;charset=UTF-8");
            }
        } catch (Exception x) {
            throw new TalnolorException(TalnolorDataTypes.NetworkStatuscodes.ERROR_PROPERTIES.value(),
                    x.toString(), this.url);
        }

        // write body into url connection stream
        if (!TextUtils.isEmpty(parameters)) {
            // The body is written only when non-empty; the stream is left open and is closed by
            // closeStreams at the end of fetch.
            try {
                this.connection.setDoInput(true);
                this.connection.setDoOutput(true);
                this.requestBody = this.connection.getOutputStream();
                byte[] body;
                try {
                    // Without caller headers the bytes come from AppUtils.toUtf8Bytes, with
                    // headers from String.getBytes; if encoding fails the helper is used instead.
                    body = this.headers == null ? app.util.AppUtils.toUtf8Bytes(parameters)
                            : parameters.getBytes("UTF-8");
                } catch (Exception e) {
                    body = app.util.AppUtils.toUtf8Bytes(parameters);
                }
                this.requestBody.write(body);
            } catch (SSLException x) {
                if (AppUtils.isDebugBuild()) {
                    x.printStackTrace();
                }
                // SSL failures while sending the body are reported as certificate errors, anything
                // else as ERROR_POSTING_DATA.
                throw new TalnolorException(TalnolorDataTypes.NetworkStatuscodes.ERROR_CERTIFICATE.value(),
                        x.toString(), this.url);
            } catch (Exception x) {
                if (AppUtils.isDebugBuild()) {
                    x.printStackTrace();
                }
                throw new TalnolorException(TalnolorDataTypes.NetworkStatuscodes.ERROR_POSTING_DATA.value(),
                        x.toString(), this.url);
            }
        }
        // When no body is written, the field is returned as it stood before this call.
        return this.requestBody;
    }

    /**
     * thread routine for downloading data.
     */
    @Override
    public void run() {
        // Reached from cancel: wakes the caller blocked in execute, then closes the streams and
        // the connection the fetch thread may still hold.
        if (this.cancelled) {
            // nothing to do, but notify all waiting threads
            synchronized (this) {
                notify();
            }
            closeStreams();
            return;
        }

        try {
            // do actual work
            this.response = fetch(this.url);
        } catch (Exception x) {
            this.error = x;
        }

        // inform all waiting threads
        synchronized (this) {
            // wake waiting send method
            this.notify();
        }
    }
}
