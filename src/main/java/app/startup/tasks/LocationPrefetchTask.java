/*
 * Fills the location cache at startup from a live stop search or from a bundled raw resource, when
 * configured for first start or update, or when the previous attempt failed. The constructor reads
 * the stored failure flag and config values. run shows a non-cancelable dialog on the main thread,
 * loads on the coordinator's thread, then posts the dismissal, and that dismissal completes the
 * task. LocationLoadCallback stores search results, or on error the bundled locations with the
 * failure flag set, on ThreadPool. The stored flag makes the next start try again after a failure.
 */
package app.startup.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import app.common.AppUtils;
import app.common.ThreadPool;
import app.core.AppConfig;
import app.core.ConfigBase;
import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;
import app.data.location.CacheRegistry;
import app.events.request.RequestError;
import app.events.request.location.LocationSourceListener;
import app.data.request.location.LocationSearchRequest;
import app.talnolor.convert.LocationConverter;
import app.hci.request.HciRequestBuilder;
import app.json.JsonMapper;
import app.json.JsonMapperBuilder;
import app.json.internal.VersionFilter;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.request.task.CollectionSerializer;
import app.request.task.HciClient;
import app.request.task.PushRequester;
import app.storage.SharedPrefsStorage;
import app.storage.Storage;

import de.talnolor.common.R;
import de.talnolor.data.Location;
import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCILocation;
import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIResult;
import de.talnolor.hci.model.HCIServiceMethod;
import de.talnolor.hci.model.HCIServiceRequest_LocSearch;
import de.talnolor.hci.model.HCIServiceResultFrame;

import androidx.appcompat.app.AlertDialog;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LocationPrefetchTask extends StartupTask {

    /**
     * Dialog work is posted here because run executes on the coordinator's thread, not the main
     * thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Storage storage;
    /**
     * Read once in the constructor; a missing entry parses as false.
     */
    public boolean failedPreviously;
    public LocationSearchRequest options = new LocationSearchRequest();
    /**
     * Receives the live search result or error; see LocationLoadCallback.
     */
    public LocationLoadCallback loadCallback = new LocationLoadCallback();

    public boolean insertOnFirstStart;
    public boolean insertOnLocSearch;
    /**
     * Assigned by the show runnable on the main thread and read by the dismiss runnable posted
     * after it.
     */
    public AlertDialog progressDialog;

    public LocationPrefetchTask(TaskCallback callback, boolean firstStart, boolean isUpdate) {
        super(TaskType.LOCATION_PREFETCH, callback);

        storage = app.util.AppUtils.getProfileByName("initial_locations");
        // The value is stored as "true" or "false" by markLocationsFailed, and
        // Boolean.parseBoolean turns a missing (null) entry into false.
        failedPreviously = Boolean.parseBoolean(((SharedPrefsStorage) storage).preferences
                .getString("initial_locations_failed", null));

        // Example: a normal start with failedPreviously true still inserts, even when both config
        // flags are false.
        ConfigBase config = AppConfig.instance;

        // Insert on first start if enabled or if downloading the locations failed last time
        insertOnFirstStart = (firstStart && config.getBoolean("HISTORY_INSERT_LOCATIONS_FIRST_START", false))
                || (isUpdate && config.getBoolean("HISTORY_INSERT_LOCATIONS_UPDATE", false)) || failedPreviously;

        // Either insert via live location search or fallback method from raw resource
        insertOnLocSearch = config.getBoolean("HISTORY_INSERT_LOCATIONS_LOC_SEARCH", true);
    }

    @Override
    public void run() {
        final Activity activity = getActivity();

        // Without an activity nothing is loaded and the else branch records a failure.
        if (insertOnFirstStart && activity != null) {
            // Posted rather than shown directly, since this code is off the main thread; the
            // dialog stays open until the dismiss runnable at the end of run.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.haf_history_update_title));
                    builder.setMessage(R.string.haf_history_update_text);

                    // Not cancelable, so the user cannot end the task early; only the dismissal
                    // below completes it.
                    builder.setCancelable(false);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            complete();
                        }
                    });

                    progressDialog = builder.create();
                    progressDialog.show();
                }
            });

            if (insertOnLocSearch) {
                LocationSearchRequest searchOptions = options;
                HttpRequester networkRequest = new HttpRequester(activity);
                LocationSourceListener listener = loadCallback;
                HciRequestBuilder requestBuilder = PushUtils.createResourceClient(activity);
                HCIServiceRequest_LocSearch search = new HCIServiceRequest_LocSearch();
                // A value of zero or less leaves maxLoc unset on the request.
                int maxLocations = searchOptions.maxLocations;
                if (maxLocations > 0) {
                    search.setMaxLoc(maxLocations);
                }
                search.setGetPOIs(Boolean.FALSE);
                search.setGetStops(Boolean.TRUE);
                try {
                    // Set via reflection, failures are ignored
                    HCIServiceRequest_LocSearch.class.getMethod("setGetProducts", Boolean.class)
                            .invoke(search, Boolean.TRUE);
                } catch (Exception ex) {}
                HCIRequest request = requestBuilder.createRequest(search, HCIServiceMethod.LOC_SEARCH);
                try {
                    // Executes synchronously on this thread, so the dismiss post below happens
                    // only after the response or the failure.
                    HCIResult result = new HciClient(activity).execute(networkRequest, request, listener);
                    List locations = requestBuilder.converter.parseLocations(result, false);
                    // Delivered on the main thread; onLocationsFound then hands storing to
                    // ThreadPool, so the dialog may close before the cache is filled.
                    AppUtils.runOnMainThread(() -> listener.onLocationsFound(locations));
                } catch (Exception ex) {
                    // Any failure in the request or parsing falls back to the bundled locations
                    // with the failure flag set.
                    listener.onError(new RequestError(null, null, ex.getMessage()));
                }
            } else {
                // Bundled-resource path: the locations are read and stored synchronously, and the
                // failure flag is cleared.
                List<Location> locations = readLocations(activity, de.talnolor.android.R.raw.haf_default_locations);
                CacheRegistry.getInstance().addLocations(locations);
                markLocationsFailed(false);
            }

            // Queued on the main looper after the show runnable, so progressDialog is normally
            // assigned when this runs; the null check covers the case where it is not.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = progressDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            // In this branch failedPreviously can only be true when activity is null, since
            // otherwise insertOnFirstStart would be set. The flag is therefore true exactly when
            // there was no activity to load with, and the next start inserts again.
            markLocationsFailed((activity == null) || failedPreviously);
            complete();
        }
    }

    /**
     * Parses a raw JSON resource as HCICommon and converts each of its locations. Any exception
     * stops reading and returns what was converted so far, possibly an empty list.
     */
    public static List<Location> readLocations(Activity activity, int resourceId) {
        InputStreamReader reader = new InputStreamReader(activity.getResources()
                .openRawResource(resourceId));
        LocationConverter converter = new LocationConverter();
        JsonMapperBuilder builder = new JsonMapperBuilder();
        builder.registerAdapter(HCIServiceResultFrame.class, new PushRequester());
        builder.registerAdapter(Collection.class, new CollectionSerializer());
        builder.escapeHtml = false;
        builder.serializeNulls = false;
        double version = AppUtils.getHciVersionNumber();
        // Each change goes into a clone that then replaces the builder's filter.
        VersionFilter versionFilter = builder.versionFilter.clone();
        versionFilter.version = version;
        builder.versionFilter = versionFilter;
        if (PushUtils.hasHciExtension()) {
            String extension = PushUtils.getHciExtension();
            VersionFilter extensionFilter = builder.versionFilter.clone();
            extensionFilter.extension = extension;
            builder.versionFilter = extensionFilter;
        }
        JsonMapper mapper = builder.build();

        ArrayList<Location> locations = new ArrayList<>();

        // try-with-resources closes the stream also when parsing throws.
        try (InputStreamReader in = reader) {
            HCICommon common = mapper.fromJson(in, HCICommon.class);

            for (HCILocation location : common.getLocL()) {
                locations.add(converter.convertLocation(location, common));
            }
        } catch (Exception e) {}

        return locations;
    }

    /**
     * Adds the locations to the shared cache, then records whether they came from the fallback
     * after a failure (true) or from a successful load (false).
     */
    public static void storeLocations(LocationPrefetchTask task, List<Location> locations, boolean failed) {
        CacheRegistry.getInstance().addLocations(locations);
        task.markLocationsFailed(failed);
    }

    /**
     * Stored as text, matching the parseBoolean read in the constructor.
     */
    public final void markLocationsFailed(boolean failed) {
        storage.putString("initial_locations_failed", String.valueOf(failed));
    }

    /**
     * Acts only on found and error results; start, cancel and raw data are ignored.
     */
    public class LocationLoadCallback implements LocationSourceListener {

        @Override
        public void onLocationsFound(final List<Location> locations) {
            // Storing runs on ThreadPool, off the main thread on which this is called.
            ThreadPool.executor.execute(new Runnable() {
                @Override
                public void run() {
                    storeLocations(LocationPrefetchTask.this, locations, false);
                }
            });
        }

        @Override
        public void onStart() {
            // Do nothing
        }

        @Override
        public void onCancelled() {
            // Do nothing
        }

        @Override
        public void onError(RequestError error) {
            // Called on the coordinator's thread from the catch in run.
            final Activity activity = getActivity();

            if (activity != null) {
                ThreadPool.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<Location> locs = readLocations(activity, de.talnolor.android.R.raw.haf_default_locations);
                        storeLocations(LocationPrefetchTask.this, locs, true);
                    }
                });
            } else {
                // Without an activity the raw resource cannot be read, so only the flag is set,
                // making the next start retry.
                markLocationsFailed(true);
            }
        }

        @Override
        public void onData(byte[] cacheData) {}
    }

}
