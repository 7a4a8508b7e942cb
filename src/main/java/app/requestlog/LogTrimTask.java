package app.requestlog;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Deletes the oldest logged requests so that, with the request about to be logged, the log holds
 * no more than {@link RequestLogStore#logsCountLimit} requests. Request ids start with their start
 * time in milliseconds, so the oldest are those with the smallest time.
 */
public final class LogTrimTask extends Lambda<Unit> implements Function0<Unit> {

    public final RequestLogStore store;
    public final String[] requestIds;
    public final Context context;

    public LogTrimTask(RequestLogStore store, String[] requestIds, Context context) {
        super(0);
        this.store = store;
        this.requestIds = requestIds;
        this.context = context;
    }

    @Override
    public Unit invoke() {
        String[] ids = Arrays.copyOf(requestIds, requestIds.length);
        Arrays.sort(ids, Comparator.comparingLong(LogTrimTask::startTime));
        int excess = ids.length - RequestLogStore.logsCountLimit + 1;
        for (int i = 0; i < excess && i < ids.length; i++) {
            deleteRecursively(store.requestDirectory(context, ids[i]));
        }
        store.refreshLogFiles(context);
        return Unit.INSTANCE;
    }

    private static long startTime(String requestId) {
        int end = requestId.indexOf('_');
        try {
            return Long.parseLong(end >= 0 ? requestId.substring(0, end) : requestId);
        } catch (NumberFormatException e) {
            return Long.MIN_VALUE;
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
