/*
 * Wraps a named Storage profile that holds the nearby-departures widget data. Per-widget keys end
 * in the widget id and hold the station-table bytes, its serialized request, a timestamp, the
 * current position and the product filter. Shared keys hold the location list and the last
 * latitude and longitude. StationTableLoader and PositionLocator write these entries, and
 * RemoteDeparturesFactory reads them back to build its rows.
 */
package app.widget.nearby;

import android.content.Context;

import app.events.request.ConnectionRequestBase;
import app.stationinput.ConnectionRequest;
import app.storage.Storage;
import app.util.AppUtils;

import de.talnolor.app.MainConfig;

public class WidgetStationStore {

    public final Context context;
    /**
     * Configured maximum station count, 15 by default.
     */
    public final int maxStations;

    public final Storage dataStore;

    public WidgetStationStore(Context context) {
        this.context = context;
        AppUtils.initStorage(context.getApplicationContext());

        dataStore = AppUtils.getProfileByName("widget.nearbydepartures.datastorage");
        maxStations = MainConfig.instance.preferences.getInt("WIDGET_NEARBY_DEPARTURES_MAX_STATIONS", 15);
    }

    /**
     * With null ids only the shared keys are removed; the per-widget entries stay.
     */
    public synchronized void clearStationData(final int[] ids) {
        if (!(ids == null)) {
            for (int id : ids) {
                dataStore.remove("widget.nearbydepartures.currentpos." + id);
                dataStore.remove("widget.nearbydepartures.stationtable." + id);
                dataStore.remove("widget.nearbydepartures.stationtable.rp." + id);
                dataStore.remove("widget.nearbydepartures.timestamp." + id);
            }
        }

        dataStore.remove("widget.nearbydepartures.locations");
        dataStore.remove("widget.nearbydepartures.position.latitude");
        dataStore.remove("widget.nearbydepartures.position.longitude");
    }

    public int getFilter(int id) {
        // The key has no dot before the id, so widget 12 uses "widget.nearbydepartures.filter12".
        // A stored value that is not a decimal integer makes parseInt throw.
        if (dataStore.contains("widget.nearbydepartures.filter" + id)) {
            return Integer.parseInt(dataStore.getString("widget.nearbydepartures.filter" + id));
        } else {
            return 0;
        }
    }

    /**
     * Stored as a decimal string, which getFilter parses back.
     */
    public void setFilter(int id, int filter) {
        dataStore.putString("widget.nearbydepartures.filter" + id, "" + filter);
    }

    /**
     * Returns null when no request is stored or when deserialization throws.
     */
    public ConnectionRequest loadStationTable(int id) {
        if (dataStore.contains("widget.nearbydepartures.stationtable.rp." + id)) {
            try {
                ConnectionRequest request = ConnectionRequestBase.deserialize(
                        ConnectionRequest.class, dataStore.getString("widget.nearbydepartures.stationtable.rp." + id)
                );
                return request;
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Leaves the timestamp and current-position keys in place.
     */
    public void clearStationTable(int id) {
        dataStore.remove("widget.nearbydepartures.stationtable." + id);
        dataStore.remove("widget.nearbydepartures.stationtable.rp." + id);
    }
}
