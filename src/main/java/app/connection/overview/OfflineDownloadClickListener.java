/*
 * Fetches the offline timetable for the shown request's start and target and stores it in the
 * connection cache. onClick disables both buttons on the main thread, then download runs on the
 * shared thread pool. On each path it returns from, download calls the callback once: onError for
 * a missing base address, a non-200 reply or an I/O failure, and onRequestDone after the data is
 * stored.
 */
package app.connection.overview;

import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.common.ThreadPool;
import app.connection.ConnectionRequest;
import app.data.location.CacheEntry;
import app.data.location.CacheRegistry;
import app.data.location.ConnectionStore;
import app.data.location.EntryImpl;
import app.data.request.offline.OfflineDownloadListener;
import app.data.request.relation.RelationEntry;
import app.events.request.ConnectionRequestBase;
import app.events.request.RequestError;

import de.talnolor.app.MainConfig;
import de.talnolor.data.Location;

/**
 * The download and update buttons of the overview: both are disabled and the offline timetable
 * of the shown request (start to target) is fetched from the BASE_QUERYP2W address in the
 * background and stored as the relation data of the request's entry, where the offline search
 * reads it. The overview's callback enables the buttons again.
 */
public class OfflineDownloadClickListener implements View.OnClickListener {
    public final ConnectionResultsFragment fragment;

    public OfflineDownloadClickListener(ConnectionResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ConnectionRequest request = fragment.request;
        if (request == null) {
            return;
        }
        if (fragment.downloadP2wButton != null) {
            fragment.downloadP2wButton.setEnabled(false);
        }
        if (fragment.updateP2wButton != null) {
            fragment.updateP2wButton.setEnabled(false);
        }
        OfflineDownloadListener callback = fragment.new RefreshButtonsCallback();
        // The request is read into a local before the task is queued, so a later reassignment of
        // fragment.request does not change which request this download uses.
        ThreadPool.executor.execute(() -> download(request, callback));
    }

    /** A location is named by its id where it has one, else by its name. */
    public static String locationParameter(Location location, String id) throws IOException {
        // An id wins over the name, and a null location or null name gives an empty value. For
        // example, no id and the name "Main St" give "Main+St", because URLEncoder turns a space
        // into a plus.
        String value = id != null ? id : (location != null ? location.getName() : "");
        return URLEncoder.encode(value != null ? value : "", "UTF-8");
    }

    public static void download(ConnectionRequest request, OfflineDownloadListener callback) {
        String base = MainConfig.instance.preferences.getString("BASE_QUERYP2W", "");
        if (base == null || base.length() == 0) {
            callback.onError(new RequestError(RequestError.ErrorCode.P2W_FAILED, null));
            return;
        }
        byte[] data;
        try {
            // The query is joined with & when the base already carries a query part, else with ?.
            // For example, a base ending in ?k=1 becomes ...?k=1&start=...&target=....
            String address = base + (base.contains("?") ? "&" : "?") + "start=" + locationParameter(request.start, request.startId)
                    + "&target=" + locationParameter(request.target, request.targetId);
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            try {
                // Any status other than 200 counts as failure, including other 2xx codes.
                // getResponseCode can also throw an IOException, which ends in the catch below.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    callback.onError(new RequestError(RequestError.ErrorCode.P2W_FAILED, null));
                    return;
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    // The bytes are copied in 8 KB chunks until read signals the end of the
                    // stream.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    data = out.toByteArray();
                }
            } finally {
                // This runs on the non-200 return path as well.
                connection.disconnect();
            }
        } catch (IOException e) {
            callback.onError(new RequestError(RequestError.ErrorCode.P2W_FAILED, null));
            return;
        }
        ConnectionStore store = CacheRegistry.getConnectionStore();
        // The lookup, the possible add and the put run as one step against other code that locks
        // the same store.
        synchronized (store) {
            CacheEntry<ConnectionRequestBase> entry = store.getEntry(request);
            if (!(entry instanceof EntryImpl)) {
                // When no EntryImpl is cached for this request, a new entry is added from the
                // request.
                entry = store.add(request);
            }
            EntryImpl<ConnectionRequestBase> stored = (EntryImpl<ConnectionRequestBase>) entry;
            RelationEntry relation = new RelationEntry(request);
            relation.data = data;
            stored.setRelationEntry(relation);
            stored.setReadyEntry(null);
            store.put(stored);
        }
        // This is reached only after the store write, and it runs on the pool thread.
        callback.onRequestDone();
    }
}
