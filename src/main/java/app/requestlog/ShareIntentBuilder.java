/*
 * Builds an ACTION_SEND_MULTIPLE intent that carries content URIs for log files in the external
 * cache's logs folder, ready for ChooserLauncher. With includeRequests it writes one readable
 * summary file per entry. Otherwise it writes a runtime-info file and attaches every raw file from
 * each entry's request directory. Each URI comes from FileProvider with the authority
 * TalnolorFileProvider supplies, and the intent grants the receiver read access.
 */
package app.requestlog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.util.AppUtils;

import de.talnolor.app.TalnolorFileProvider;

import androidx.core.content.FileProvider;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;

public final class ShareIntentBuilder extends Lambda<Intent> implements Function0<Intent> {
    public final RequestLogStore logStore;
    public final Context context;
    public final boolean includeRequests;
    /**
     * The entries to export. In the raw-file branch only their request ids are used.
     */
    public final RequestLogEntry[] entries;
    /**
     * Text placed at the top of each summary file, or alone in the runtime-info file.
     */
    public final String runtimeInfo;

    public ShareIntentBuilder(RequestLogStore logStore, Context context, boolean includeRequests, RequestLogEntry[] entries, String runtimeInfo) {
        super(0);
        this.logStore = logStore;
        this.context = context;
        this.includeRequests = includeRequests;
        this.entries = entries;
        this.runtimeInfo = runtimeInfo;
    }

    @Override
    public Intent invoke() {
        try {
            Intent shareIntent = new Intent("android.intent.action.SEND_MULTIPLE");
            ArrayList<Uri> uris = new ArrayList();
            File cacheDir = new File(context.getExternalCacheDir(), "logs");
            // mkdir creates only the last path segment. If the folder already exists, earlier
            // files stay, and files with the same name are overwritten.
            cacheDir.mkdir();

            if (includeRequests) {
                for (RequestLogEntry entry : entries) {
                    File requestInfoFile = new File(cacheDir, "request-response-" + entry.requestId + "..txt");
                    Closeable closeable = new FileWriter(requestInfoFile);

                    Throwable throwable = null;
                    try {
                        FileWriter writer = (FileWriter) closeable;
                        writer.write(runtimeInfo);
                        writer.write("\n");
                        writer.write("## Timestamp ##\n" + entry.timestamp + "\n\n");
                        writer.write("## URL ##\n" + entry.url + "\n\n");
                        // String concatenation writes a null URL or request body as the text null.
                        writer.write("## Request Body ##\n" + entry.requestBody + "\n\n");
                        byte[] responseBody = entry.responseBody;
                        if (responseBody != null) {
                            Charset charset = Charsets.UTF_8;
                            // The response body is decoded as UTF-8 whatever its real type, so
                            // binary bytes may turn into replacement characters.
                            writer.write("## Response Body ##\n" + new String(responseBody, charset));
                        }
                    } catch (Throwable t) {
                        throwable = t;
                        throw t;
                    } finally {
                        AppUtils.closeWithSuppressed(closeable, throwable);
                    }
                    // The URI is added only after the writer is closed, so the receiver reads a
                    // finished file.
                    uris.add(FileProvider.getUriForFile(context, TalnolorFileProvider.getAuthority(context), requestInfoFile));
                }

            } else {
                File requestInfoFile = new File(cacheDir, "request-response-runtime-info..txt");
                Closeable closeable = new FileWriter(requestInfoFile);
                Throwable throwable = null;
                try {
                    FileWriter fileWriter = (FileWriter) closeable;
                    fileWriter.write(runtimeInfo);
                } catch (Throwable t) {
                    throwable = t;
                    throw t;
                } finally {
                    AppUtils.closeWithSuppressed(closeable, throwable);
                }
                uris.add(FileProvider.getUriForFile(context, TalnolorFileProvider.getAuthority(context), requestInfoFile));

                ArrayList requestIdList = new ArrayList(entries.length);

                for (RequestLogEntry entry : entries) {
                    requestIdList.add(entry.requestId);
                }

                for (Object object : requestIdList) {
                    File[] files = ShareIntentBuilder.this.logStore.requestDirectory(ShareIntentBuilder.this.context, (String) object).listFiles();

                    // A missing or unreadable request directory adds no files instead of failing.
                    if (files == null) {
                        files = new File[0];
                    }

                    int count = files.length;

                    for (int index = 0; index < count; ++index) {
                        File file = files[index];

                        // Every file in the directory is shared: request info, request body,
                        // response headers and response body.
                        uris.add(FileProvider.getUriForFile(context, TalnolorFileProvider.getAuthority(context), file));

                    }
                }


                shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
            }

            // The type is declared as plain text even when raw response bodies of other types are
            // attached.
            shareIntent.setType("text/plain");
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URIs.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
            // putExtra returns the same intent, so the finished intent is returned with the
            // subject set.
            return shareIntent.putExtra("android.intent.extra.SUBJECT", "Logs");
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
