/*
 * Stores a station-table response for one station id in WidgetStationStore and signals progress
 * through a CountDownLatch. The latch is counted down in onStart, onError and onFinish, so a latch
 * of count 1 is released as soon as the request starts. A response is stored under the
 * stationtable key and its request under the stationtable.rp key, the two keys
 * RemoteDeparturesFactory.loadDepartures needs. The save time goes under the timestamp key.
 */
package app.widget.nearby;

import android.content.Context;

import app.push.subscription.ItemList;
import app.events.request.ConnectionRequestBase;
import app.events.request.RequestError;
import app.stationinput.ConnectionRequest;
import app.push.subscription.request.station.ConnectionRequestListener;

import java.util.concurrent.CountDownLatch;

public class StationTableLoader {

    public final Context context;
    public final WidgetStationStore storage;

    public StationTableLoader(Context context, WidgetStationStore storage) {
        this.context = context;
        this.storage = storage;
    }

    public class StationTableCallback implements ConnectionRequestListener {

        public final CountDownLatch latch;
        public final ConnectionRequest table;
        public final int stationId;

        public StationTableCallback(int stationId, CountDownLatch latch, ConnectionRequest table) {
            this.stationId = stationId;
            this.latch     = latch;
            this.table     = table;
        }

        @Override
        public void onStart() {
            latch.countDown();
        }

        @Override
        public void onPartial(ItemList result) {
        }

        @Override
        public void onError(RequestError error) {
            latch.countDown();
        }

        @Override
        public void onResult(byte[] result) {
            // A null response leaves any previously stored table untouched.
            if (result != null) {
                WidgetStationStore store = storage;
                int id = stationId;
                ConnectionRequestBase request = table;
                if (request != null) {
                    store.dataStore.putBytes("widget.nearbydepartures.stationtable." + id, result);
                    store.dataStore.putString("widget.nearbydepartures.stationtable.rp." + id, request.serialize());
                } else {
                    // Without a request the bytes could not be rebuilt into a board later, so both
                    // table keys are removed.
                    store.clearStationTable(id);
                }
                if (table != null) {
                    // Stored as a decimal string of milliseconds from the request's time source.
                    long timestamp = table.timeSource.currentMillis();
                    store.dataStore.putString("widget.nearbydepartures.timestamp." + id, "" + timestamp);
                }
            }
        }

        @Override
        public void onComplete(ItemList complete) {
        }

        @Override
        public void onFinish() {
            latch.countDown();
        }
    }
}
