/*
 * Stores each logged request as files under the app's hci_logs directory, with one subdirectory
 * per request id, and publishes the subdirectory names through logFiles. Both logRequest and
 * openResponseStream do nothing unless the logging_enabled preference is on. logRequest writes the
 * info and body files in a task given to AppUtils.doAsync and then refreshes the list.
 * openResponseStream writes the response headers at once and returns a stream for the body.
 * RequestLoader and ShareIntentBuilder find these files again through requestFile,
 * findResponseFile and requestDirectory.
 */
package app.requestlog;

import android.content.Context;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;

import androidx.lifecycle.LiveData;

import app.core.ConfigBase;
import app.push.subscription.TalnolorDateTime;
import app.util.AppUtils;

import androidx.lifecycle.MutableLiveData;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class RequestLogStore extends LogSink {
    public static final RequestLogStore INSTANCE = new RequestLogStore();

    /**
     * Checked before MimeTypeMap, so JSON and XML bodies get these extensions whatever the
     * platform table holds.
     */
    public static final Map<String, String> MIME_TYPES = kotlin.collections.MapsKt.mapOf(
            new Pair<>("application/json", "json"),
            new Pair<>("application/xml", "xml")
    );

    /**
     * Read once when the class initialises, from ConfigBase's preferences, and defaults to 50.
     * Later changes to the preference do not reach this field.
     */
    public static final int logsCountLimit = ConfigBase.instance.preferences.getInt("LOGS_COUNT_LIMIT", 50);
    /**
     * Holds the last posted listing of hci_logs. It is null until refreshLogFiles first posts, and
     * null again if the directory cannot be listed.
     */
    public final MutableLiveData<String[]> logFilesMutable = new MutableLiveData<>();

    public final LiveData<String[]> logFiles = logFilesMutable;

    @Override
    public void logRequest(Context context, long startMillis, String requestId, String url, String body, String httpMethod, Collection<? extends Map.Entry<String, String>> headers) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("logging_enabled", false)) {
            return;
        }

        // The count check uses the last posted listing, so it can lag behind files that running
        // tasks are still writing. With no listing yet, no trim is scheduled.
        String[] files = logFilesMutable.getValue();
        if (files != null) {
            String[] copy = Arrays.copyOf(files, files.length);
            if (copy.length >= logsCountLimit) {
                // Trimming goes to LogTrimTask asynchronously, on a copy of the names, so later
                // posts do not change the array the task sees.
                AppUtils.doAsync(new LogTrimTask(this, copy, context));
            }
        }

        // Writes the request info and body files off the calling thread
        final class RequestWriteTask extends Lambda<Unit> implements Function0<Unit> {
            RequestWriteTask() {
                super(0);
            }

            @Override
            public Unit invoke() {
                try {
                    TalnolorDateTime startTime = new TalnolorDateTime();
                    startTime.setMillis(startMillis + startTime.getZoneOffset());
                    String formattedTime = startTime.formatIsoWithSeconds(true);

                    HashMap headersMap = null;
                    Iterable headerEntries = headers;
                    if (headerEntries != null) {
                        int capacity = AppUtils.expandCapacity(AppUtils.collectionSizeOrDefault(headerEntries, 10));

                        // The map starts with a capacity of at least 16. LinkedHashMap keeps
                        // headers in the order the collection yields them; a repeated name keeps
                        // its first position but takes the last value.
                        final int initialCapacity = capacity < 16 ? 16 : capacity;

                        headersMap = new LinkedHashMap(initialCapacity);

                        for (Object item : headerEntries) {
                            Map.Entry entry = (Map.Entry) item;
                            String key = (String) entry.getKey();
                            String value = (String) entry.getValue();
                            headersMap.put(key, value);
                        }
                    }

                    File requestInfoFile = RequestLogStore.this.requestFile(context, requestId, "_REQ_INFO.txt");

                    final Closeable closeable =
                            new FileWriter(requestInfoFile);

                    Throwable throwable = null;
                    try {
                        FileWriter stream = (FileWriter) closeable;

                        // This is the layout RequestLoader expects: time, URL and method on the
                        // first three lines, then the flattened headers. A null url or method is
                        // written as the text null.
                        stream.write(formattedTime + "\n" + url + "\n" + httpMethod + "\n");
                        if (headersMap != null) {
                            stream.write(AppUtils.flattenMap(headersMap));
                        }
                    } catch (Throwable throwable1) {
                        throwable = throwable1;
                        throw throwable1;
                    } finally {
                        AppUtils.closeWithSuppressed(closeable, throwable);
                    }

                    // With no body, no body file is written, and RequestLoader then reads the
                    // request body as null.
                    if (body != null) {
                        Closeable stream = new FileWriter(RequestLogStore.this.requestFile(context, requestId, "_REQ_BODY.txt"));

                        Throwable throwable2 = null;

                        try {
                            FileWriter fileWriter = (FileWriter) stream;

                            fileWriter.write(body);
                        } catch (Throwable t) {
                            throwable2 = t;
                            throw t;
                        } finally {
                            AppUtils.closeWithSuppressed(stream, throwable2);
                        }
                    }
                    RequestLogStore.this.refreshLogFiles(context);
                    return Unit.INSTANCE;
                } catch (Throwable undeclared) {
                    throw sneakyThrow(undeclared);
                }
            }
        }
        AppUtils.doAsync(new RequestWriteTask());

    }

    @Override
    public OutputStream openResponseStream(Context context, String requestId, Map<String, ? extends List<String>> headerFields) throws IOException {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("logging_enabled", false)) {
            return null;
        }

        // Multi-valued headers become one comma-joined string per name. For example,
        // Accept-Encoding [gzip, br] becomes gzip,br.
        Iterable src = headerFields.entrySet();
        int capacity = AppUtils.expandCapacity(AppUtils.collectionSizeOrDefault(src, 10));

        final int initialCapacity = capacity < 16 ? 16 : capacity;

        Map collectionDefault = new LinkedHashMap(initialCapacity);

        for (Object item : src) {
            Map.Entry element = (Map.Entry) item;

            String key = (String) element.getKey();

            String key1 =
                    key != null ? key : "";

            Iterable value = (Iterable) element.getValue();
            String value1 = kotlin.collections.CollectionsKt.joinToString(value, ",", "", "", -1, "...", null);
            collectionDefault.put(key1, value1);
        }

        // The extension comes from the MIME_TYPES table, then MimeTypeMap, then bin. For example,
        // Content-Type application/json; charset=utf-8 gives the body file <id>_RES.json.
        String mimeType = parseMimeType(collectionDefault);
        String extension = null;
        if (mimeType != null) {
            extension = RequestLogStore.this.MIME_TYPES.get(mimeType);
            if (extension == null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            }
        }
        if (extension == null) {
            extension = "bin";
        }

        File bodyFile = requestFile(context, requestId, "_RES." + extension);
        File headersFile = requestFile(context, requestId, "_RES_H.txt");
        // The headers are written and the writer closed before the body stream is opened.
        Closeable stream = new FileWriter(headersFile);
        Throwable throwable = null;
        try {
            FileWriter headerStream = (FileWriter) stream;

            headerStream.write(AppUtils.flattenMap(collectionDefault));
        } catch (Throwable throwable1) {
            throwable = throwable1;
            throw throwable1;
        } finally {
            AppUtils.closeWithSuppressed(stream, throwable);
        }
        // The caller owns the returned stream and must close it; ResponseWriter does this after
        // writing the body.
        return new FileOutputStream(bodyFile);
    }

    @Override
    public void refreshLogFiles(Context context) {
        File logsFile = new File(context.getFilesDir(), "hci_logs");
        // Posts the names of the per-request subdirectories. File.list returns null while hci_logs
        // does not exist.
        logFilesMutable.postValue(logsFile.list());
    }

    public final File findResponseFile(Context context, String requestId) {
        File result;

        // Any name containing _RES. matches, which leaves out _RES_H.txt. If several match, the
        // first one listed is returned, and listFiles has no fixed order.
        File[] files = requestDirectory(context, requestId).listFiles(ResponseFileFilter.INSTANCE);

        if (files != null) {
            if (!(files.length == 0)) {
                result = files[0];
            } else {
                result = null;
            }
        } else {
            result = null;
        }
        return result;


    }

    public final File requestDirectory(Context context, String requestId) {
        return new File(context.getFilesDir(), "hci_logs" + File.separator + requestId);
    }

    public final File requestFile(Context context, String requestId, String name) {
        File dir = requestDirectory(context, requestId);

        // Every call creates the request directory if needed, including calls that only read, so a
        // writer can be opened on the result straight away.
        dir.mkdirs();
        return new File(dir, requestId + name);
    }

    public final String parseMimeType(Map<String, String> headers) {
        // The lookup uses the exact key, so a header stored as content-type is not found and the
        // result is null.
        String contentType = headers.get("Content-Type");

        if (contentType != null) {
            char[] delimiters = {','};

            // Keeps the text before the first comma, then the text before the first semicolon,
            // without trimming. For example, text/html; charset=utf-8 gives text/html.
            List charSequences = StringsKt.split(contentType, delimiters, false, 0);

            String headWithDelimiter = (String) kotlin.collections.CollectionsKt.firstOrNull(charSequences);

            if (headWithDelimiter != null) {
                char[] charArray = {';'};

                List typeAndParameters =
                        StringsKt.split(headWithDelimiter, charArray, false, 0);

                return (String) kotlin.collections.CollectionsKt.firstOrNull(typeAndParameters);
            } else {
                return null;
            }

        } else {
            return null;
        }
    }

    // Rethrows checked exceptions from the background task without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class ResponseFileFilter implements FileFilter {
        public static final ResponseFileFilter INSTANCE = new ResponseFileFilter();

        @Override
        public final boolean accept(File it) {
            String name = it.getName();
            return StringsKt.contains(name, "_RES.", false);
        }
    }
}
