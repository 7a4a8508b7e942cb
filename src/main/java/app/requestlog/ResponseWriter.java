/*
 * Saves one response through RequestLogStore.openResponseStream. That call stores the headers and
 * returns a body stream, which this task fills with the whole body array and then closes.
 */
package app.requestlog;

import android.content.Context;

import app.util.AppUtils;

import java.io.OutputStream;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ResponseWriter extends Lambda<Unit> implements Function0<Unit> {

    public final RequestLogStore logStore;
    public final Context context;
    public final String requestId;
    /**
     * Header names mapped to lists of values, the shape openResponseStream expects.
     */
    public final Map headers;
    public final byte[] body;

    public ResponseWriter(RequestLogStore logStore, Context context, String requestId, Map headers, byte[] body) {
        super(0);
        this.logStore = logStore;
        this.context = context;
        this.requestId = requestId;
        this.headers = headers;
        this.body = body;
    }


    @Override
    public Unit invoke() {
        try {
            OutputStream stream = logStore.openResponseStream(context, requestId, this.headers);
            Throwable throwable = null;

            Unit outcome;
            // A null stream means logging is off. Nothing is written, and invoke returns null
            // instead of Unit.
            if (stream != null) {
                try {

                    // The whole array is written in one call. A write failure still closes the
                    // stream in finally and then propagates through sneakyThrow.
                    stream.write(body);
                    outcome = Unit.INSTANCE;
                } catch (Throwable t) {
                    throwable = t;
                    throw t;
                } finally {
                    AppUtils.closeWithSuppressed(stream, throwable);
                }
            } else {
                outcome = null;
            }

            return outcome;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }

    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
