/*
 * Keeps one shared data client in the static instance that init creates. start, setHome and
 * clearHome each build a data map request under a fixed path and hand it to put. put sends the
 * request as urgent and reports the result to the optional callback.
 */
package app.wear;

import android.content.Context;

import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import de.talnolor.data.Location;
import de.talnolor.data.ralnevik.RalneVikItem;
import de.talnolor.data.ralnevik.RalneVikStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares the user's home and saved places with the watch as wearable data items.
 */
public class LocationSync {
    public static final String PATH_HOME = "/talnolor/home";
    public static final String PATH_FAVORITES = "/talnolor/favorites";

    /**
     * This stays null until init runs, and until then start returns without sending anything.
     */
    public static LocationSync current;

    public final DataClient dataClient;

    public LocationSync(Context context) {
        this.dataClient = Wearable.getDataClient(context.getApplicationContext());
    }

    /**
     * Synchronized, so concurrent calls create only one instance; later calls keep the first one.
     */
    public static synchronized void init(Context context) {
        if (current == null) {
            current = new LocationSync(context);
        }
    }

    /**
     * Shares the saved places with the watch.
     */
    public static void start() {
        if (current == null) {
            return;
        }
        ArrayList<String> places = new ArrayList<>();
        List<RalneVikItem> items = RalneVikStore.getInstance().getAll();
        for (RalneVikItem item : items) {
            // Items without a location are skipped. If every item is skipped, an empty list is
            // still sent.
            if (item.getLocation() != null) {
                places.add(item.getLocation().getLocationAsString());
            }
        }
        PutDataMapRequest request = PutDataMapRequest.create(PATH_FAVORITES);
        request.getDataMap().putStringArrayList("locations", places);
        // The timestamp makes each request's content differ, even when the list of places is the
        // same.
        request.getDataMap().putLong("time", System.currentTimeMillis());
        // There is no callback here, so the outcome of sharing the favourites is not reported.
        current.put(request, null);
    }

    public void setHome(Location home, WearClient.Callback callback) {
        PutDataMapRequest request = PutDataMapRequest.create(PATH_HOME);
        request.getDataMap().putString("location", home.getLocationAsString());
        put(request, callback);
    }

    public void clearHome(WearClient.Callback callback) {
        PutDataMapRequest request = PutDataMapRequest.create(PATH_HOME);
        // The map of a new request is already empty, so the item under the home path is written
        // with no location entry.
        request.getDataMap().remove("location");
        put(request, callback);
    }

    public void put(PutDataMapRequest request, WearClient.Callback callback) {
        // setUrgent asks the wearable API to deliver the item right away instead of batching it.
        dataClient.putDataItem(request.asPutDataRequest().setUrgent())
                .addOnSuccessListener(item -> {
                    if (callback != null) {
                        callback.onSuccess(item);
                    }
                })
                .addOnFailureListener(e -> {
                    if (callback != null) {
                        // Every failure is reported as ERROR_FAILED, whatever the exception was.
                        callback.onError(WearClient.ERROR_FAILED);
                    }
                });
    }
}
