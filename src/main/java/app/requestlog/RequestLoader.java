/*
 * Reads back one request's stored files in a fixed order: first the required info file, then the
 * optional request body, response body and response headers. If the info file is missing or too
 * short, the load ends with an exception and nothing is posted. Each optional file that is absent
 * becomes a null field. Checked I/O exceptions leave invoke unwrapped through sneakyThrow.
 */
package app.requestlog;

import android.content.Context;

import app.util.AppUtils;

import androidx.lifecycle.MutableLiveData;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

import kotlin.Unit;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;

/**
 * Rebuilds a RequestLogEntry from the files RequestLogStore wrote for one request id and hands it to
 * result.
 */
public final class RequestLoader extends Lambda<Unit> implements Function0<Unit> {

    public final Context context;
    public final RequestLogStore logStore;
    /**
     * The value posted here is a RequestLogEntry; the field itself is raw-typed.
     */
    public final MutableLiveData result;
    public final String requestId;

    public RequestLoader(RequestLogStore logStore, Context context, String requestId, MutableLiveData result) {
        super(0);
        this.logStore = logStore;
        this.context = context;
        this.requestId = requestId;
        this.result = result;
    }


    @Override
    public Unit invoke() {
        try {
            File requestInfoFile = logStore.requestFile(context, requestId, "_REQ_INFO.txt");

            FileReader infoReader = new FileReader(requestInfoFile);

            String time;
            String url;
            String httpMethod;
            Map<String, String> headers;
            Throwable throwable = null;
            try {
                ArrayList<String> lines = (ArrayList) TextStreamsKt.readLines(infoReader);

                // The first three lines hold time, URL and method, as RequestLogStore.logRequest
                // writes them. With fewer lines the file cannot describe a request.
                if (lines.size() < 3) {
                    throw new IllegalArgumentException(requestInfoFile + " cannot be read as " + RequestInfo.class.getSimpleName());
                }

                time = lines.get(0);
                url = lines.get(1);
                httpMethod = lines.get(2);

                // Lines from the fourth on are the flattened request headers. When the file has
                // exactly three lines, this passes an empty list.
                headers = AppUtils.parseKeyValueMap(lines.subList(3, lines.size()));
            } catch (Throwable throwable1) {
                throwable = throwable1;
                throw throwable1;
            } finally {
                // Closes the reader on both the normal and the failing path, and is given the
                // failure seen so far.
                AppUtils.closeWithSuppressed(infoReader, throwable);
            }

            File bodyFile = logStore.requestFile(context, requestId, "_REQ_BODY.txt");
            String bodyFileIfExists;
            // A request logged without a body has no body file, so requestBody stays null.
            if (bodyFile.exists()) {
                Charset charset = Charsets.UTF_8;
                InputStreamReader bodyReader = new InputStreamReader(new FileInputStream(bodyFile), charset);
                Throwable bodyThrowable = null;
                try {
                    bodyFileIfExists = TextStreamsKt.readText(bodyReader);
                } catch (Throwable t) {
                    bodyThrowable = t;
                    throw t;
                } finally {
                    AppUtils.closeWithSuppressed(bodyReader, bodyThrowable);
                }
            } else {
                bodyFileIfExists = null;
            }

            // The response body file's extension depends on its Content-Type, so the file is found
            // by pattern rather than by a fixed name.
            File responseFile = logStore.findResponseFile(context, requestId);
            byte[] responseBody;
            if (responseFile != null) {
                InputStream stream = new FileInputStream(responseFile);
                Throwable throwable1 = null;

                try {
                    ByteArrayOutputStream buffer;

                    // available() only sets the starting capacity, with a floor of 8192 bytes. The
                    // buffer still grows if the stream holds more.
                    buffer = new ByteArrayOutputStream(Math.max(8192, stream.available()));

                    AppUtils.copyStream(stream, buffer);
                    responseBody = buffer.toByteArray();

                } catch (Throwable t) {
                    throwable1 = t;
                    throw t;
                } finally {
                    AppUtils.closeWithSuppressed(stream, throwable1);
                }


            } else {
                responseBody = null;
            }

            File responseHeaders = logStore.requestFile(context, requestId, "_RES_H.txt");

            Map responseHeaderMap;
            if (responseHeaders.exists()) {
                Closeable stream = new FileReader(responseHeaders);
                Throwable headersThrowable = null;
                try {
                    FileReader reader = (FileReader) stream;
                    java.util.List<String> lines = TextStreamsKt.readLines(reader);


                    responseHeaderMap = AppUtils.parseKeyValueMap(lines);
                } catch (Throwable t) {
                    headersThrowable = t;
                    throw t;
                } finally {
                    AppUtils.closeWithSuppressed(stream, headersThrowable);
                }
            } else {
                responseHeaderMap = null;
            }

            RequestLogEntry entry = new RequestLogEntry(
                    requestId,
                    time,
                    bodyFileIfExists,
                    httpMethod,
                    headers,
                    responseBody,
                    responseHeaderMap,
                    url
            );

            // postValue is allowed from any thread, so the loader does not have to run on the main
            // thread.
            result.postValue(entry);
            return Unit.INSTANCE;
        } catch (Throwable undeclared) {
            // Any failure, checked or not, propagates to whoever invoked the loader.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
