/*
 * Hands a new location list to a LocationListAdapter when run: it copies the list into items (null
 * gives an empty list), and the adapter then filters, sorts and redraws its rows.
 */
package app.connection.details;

import java.util.List;
import java.util.Vector;

import de.talnolor.data.Location;

/**
 * Shows the locations in the list, on the main thread.
 */
public class UpdateLocationsRunnable implements Runnable {
    public final LocationListAdapter adapter;
    public final List<Location> locations;

    public UpdateLocationsRunnable(LocationListAdapter adapter, List<Location> locations) {
        this.adapter = adapter;
        this.locations = locations;
    }

    @Override
    public void run() {
        adapter.items = locations != null ? new Vector<>(locations) : new Vector<>();
        adapter.updateItems();
        adapter.notifyDataSetChanged();
    }
}
