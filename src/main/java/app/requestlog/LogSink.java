/*
 * Declares the logging contract: record an outgoing request, open a stream for a response body
 * once its headers are stored, and republish the list of logged requests. The static instance
 * field is a slot for one shared sink. The companion holds no state.
 */
package app.requestlog;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class LogSink {
    public static LogSink instance;

    public static final LogSinkCompanion Companion =
            new LogSinkCompanion(null);

    public abstract void logRequest(Context context, long timeMillis, String requestId, String url, String body, String httpMethod, Collection<? extends Map.Entry<String, String>> headerValues);

    public abstract OutputStream openResponseStream(Context context, String requestId, Map<String, ? extends List<String>> headerFields) throws IOException;

    public abstract void refreshLogFiles(Context context);

    public static final class LogSinkCompanion {
        public LogSinkCompanion(DefaultConstructorMarker marker) {
        }
    }
}
