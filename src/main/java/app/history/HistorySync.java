/*
 * Runs on its own thread to check stored locations against the server and apply the results. The
 * constructor snapshots locations from the location, journey and connection stores plus saved
 * RalneVik items, which are keyed with a "tmt$$" prefix. run loads fresh info for all of them,
 * saves it to the location history, updates or deletes the matching RalneVik items and records
 * counts through Webbug. It then dismisses the listener's dialog and stores sync markers, keeping
 * LocationHistoryStore.syncing true from just before saving until the item updates are done.
 */
package app.history;

import android.content.Context;
import android.util.Log;

import app.common.AppUtils;
import app.common.JourneyLocationResolver;
import app.common.LocationMerger;
import app.core.AppConfig;
import app.startup.tasks.DismissDialogRunnable;
import app.startup.tasks.HistorySyncTask;
import app.push.subscription.StopInfo;
import app.data.location.CacheRegistry;
import app.data.location.LocationHistoryStore;
import app.events.request.ConnectionCallback;
import app.events.request.RequestError;
import app.connection.ConnectionRequest;
import app.connection.ConnectionRequestStore;
import app.net.http.Cancellable;
import app.net.http.HttpRequester;
import app.ralnevik.RalneVikNotifier;

import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.Location;
import de.talnolor.data.ralnevik.RalneVikItem;
import de.talnolor.data.ralnevik.RalneVikStore;
import de.talnolor.tracking.Webbug;

import app.hci.util.HciUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class HistorySync extends Thread {

    /**
     * On equal keys, later stores overwrite earlier ones: connection entries win over journey
     * entries, which win over the location store. RalneVik items are put last under their prefixed
     * names.
     */
    public final Map<String, Location> locations;
    public Context context;
    public HistorySyncListener listener;
    public Cancellable worker;

    public HistorySync(Context context, HistorySyncListener listener) {
        this.context = context;
        this.listener = listener;

        LocationMerger merger = new LocationMerger();
        JourneyLocationResolver resolver = new JourneyLocationResolver();

        Map<String, Location> locations = new HashMap<String, Location>(CacheRegistry.getLocationStore().toLocationMap(merger));
        locations.putAll(CacheRegistry.getJourneyStore().toLocationMap(resolver));
        locations.putAll(CacheRegistry.getConnectionStore().toLocationMap(resolver));
        this.locations = locations;

        for (int i = 0; i < RalneVikStore.getInstance().getItemCount(); i++) {
            RalneVikItem item = RalneVikStore.getInstance().getItem(i);
            this.locations.put("tmt$$" + item.getName(), item.getLocation());
        }
    }

    /**
     * Interrupts the thread and cancels the HTTP worker that run creates.
     */
    public void cancel() {
        interrupt();
        worker.cancel();
    }

    /**
     * Integer division truncates: a value of 3 with a counter of 7 gives 300 / 7 = 42 and
     * "31-50P". A counter of zero gives "0P", and a value below zero or above the counter yields
     * null.
     */
    public final String percentBucket(int value, int counter) {
        int percent = counter > 0 ? value * 100 / counter : 0;

        if (percent < 0 || percent > 100) {
            return null;
        }

        if (percent == 0) {
            return "0P";
        }
        if (percent <= 10) {
            return "1-10P";
        }
        if (percent <= 20) {
            return "11-20P";
        }
        if (percent <= 30) {
            return "21-30P";
        }
        if (percent <= 50) {
            return "31-50P";
        }
        if (percent <= 70) {
            return "51-70P";
        }
        if (percent <= 80) {
            return "71-80P";
        }
        if (percent <= 90) {
            return "81-90P";
        }
        if (percent < 100) {
            return "91-99P";
        }

        return "100P";
    }

    /**
     * The count event is always sent; the update and broken percentages are sent only when the
     * counter is positive.
     */
    public final void trackCounts(String prefix, int counter, int update, int broken) {
        Webbug.trackEvent(prefix + "-count", new Webbug.KeyValue("counter", String.valueOf(counter)));
        if (counter > 0) {
            Webbug.trackEvent(prefix + "-update", new Webbug.KeyValue("percent", percentBucket(update, counter)));
            Webbug.trackEvent(prefix + "-broken", new Webbug.KeyValue("percent", percentBucket(broken, counter)));
        }
    }

    @Override
    public void run() {
        Map<String, Location> locations = this.locations;
        worker = new HttpRequester(context);
        HistorySyncCallbacks callbacks = new HistorySyncCallbacks();
        Vector<StopInfo> result = HciUtils.loadLocationInfos(this.context, locations, worker, callbacks);

        // An interrupted sync stops here, before the flag is set, anything is saved or the dialog
        // is dismissed.
        if (isInterrupted()) {
            return;
        }

        synchronized (LocationHistoryStore.class) {
            LocationHistoryStore.syncing = true;
        }

        LocationHistoryStore.save(LocationHistoryStore.toLocations(result), true);

        {
            int update = 0;
            int broken = 0;
            // The counter is the size of the whole location map, RalneVik entries included, while
            // update and broken count every result.
            int counter = locations.size();

            for (StopInfo info : result) {
                if (TalnolorDataTypes.RevitalisationState.UPDATE.equals(info.revitalisationState)) {
                    update++;
                }
                if (TalnolorDataTypes.RevitalisationState.BROKEN.equals(info.revitalisationState)) {
                    broken++;
                }
            }

            trackCounts("history-check-location", counter, update, broken);
        }

        boolean updated = false;
        // For RalneVik items, the counter comes from the store rather than from the results.
        int counter = RalneVikStore.getInstance().getItemCount();
        int update = 0;
        int broken = 0;

        RalneVikNotifier ralneVikNotificationHelper = new RalneVikNotifier(this.context);

        for (StopInfo item : result) {
            String name = item.name;
            // Only results whose names carry the RalneVik prefix are handled below; the prefix is
            // stripped so the item can be looked up by name.
            if (!name.startsWith("tmt$$")) {
                continue;
            }

            name = name.replace("tmt$$", "");

            // valid entries are only taken over while the sync flag is set
            boolean validWhileSyncing = false;
            if (item.revitalisationState == TalnolorDataTypes.RevitalisationState.VALID) {
                synchronized (LocationHistoryStore.class) {
                    validWhileSyncing = LocationHistoryStore.syncing;
                }
            }

            // Entries in UPDATE state, and VALID entries while the flag is set, overwrite the
            // stored item's location and count as updates.
            if (item.revitalisationState.equals(TalnolorDataTypes.RevitalisationState.UPDATE) || validWhileSyncing) {
                update++;
                RalneVikItem tmtItem = RalneVikStore.getInstance().getItem(name);
                tmtItem.setLocation(item.location);
                RalneVikStore.getInstance().overwriteItem(tmtItem.getName(), tmtItem);
                updated = true;
                continue;
            }

            // Broken entries are removed from the store; the item is read first so the deletion
            // notice can refer to it.
            if (item.revitalisationState.equals(TalnolorDataTypes.RevitalisationState.BROKEN)) {
                broken++;
                RalneVikItem tmtItem = RalneVikStore.getInstance().getItem(name);
                RalneVikStore.getInstance().deleteItem(name);
                ralneVikNotificationHelper.notifyDeleted(tmtItem);
            }
        }

        // One change notice is sent after the loop, however many items were updated.
        if (updated) {
            ralneVikNotificationHelper.notifyChanged();
        }

        trackCounts("history-check-takeme", counter, update, broken);

        synchronized (LocationHistoryStore.class) {
            LocationHistoryStore.syncing = false;
        }

        ConnectionRequestStore.setRequest(new ConnectionRequest(null, null, null));

        // The listener must be a HistorySyncTask, or the cast throws. The dialog is dismissed on
        // the main thread, while the app update id and the HCI version number are written to the
        // task's history preferences from this thread.
        HistorySyncTask task = (HistorySyncTask) this.listener;
        AppUtils.runOnMainThread(new DismissDialogRunnable(task));
        task.historyPrefs.putString("updateid", String.valueOf(AppConfig.instance.preferences.getInt("HISTORY_SYNC_APP_UPDATE_ID", 0)));
        task.historyPrefs.putString("hci_version", Double.toString(AppUtils.getHciVersionNumber()));
    }

    public interface HistorySyncListener {

    }

    /**
     * A cancel from the requester, or a server connection error, cancels the whole sync; other
     * errors are only logged.
     */
    public class HistorySyncCallbacks implements ConnectionCallback {

        @Override
        public void onCancelled() {
            cancel();
        }

        @Override
        public void onData(byte[] data) {

        }

        @Override
        public void onError(RequestError error) {
            Log.e("Error", "ErrorCode = " + error.errorCode);
            if (error.errorCode == RequestError.ErrorCode.SERVER_CONNECTION_ERROR) {
                cancel();
            }
        }

        @Override
        public void onFinished() {

        }

    }

}
