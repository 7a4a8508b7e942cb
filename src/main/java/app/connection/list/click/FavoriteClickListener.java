package app.connection.list.click;

import android.view.View;

import app.data.location.CacheEntry;
import app.data.location.CacheRegistry;
import app.data.location.FavoriteEntry;
import de.talnolor.data.Location;
import de.talnolor.ui.view.FavoriteAndDistanceView;

/**
 * The star of a location row: marks the location as favorite in the location history, or takes
 * the mark away; the row shows the new state.
 */
public class FavoriteClickListener implements View.OnClickListener {
    public final FavoriteAndDistanceView view;
    public final Location location;

    public FavoriteClickListener(FavoriteAndDistanceView view, Location location) {
        this.view = view;
        this.location = location;
    }

    @Override
    public void onClick(View clicked) {
        if (location == null) {
            return;
        }
        CacheEntry<Location> old = CacheRegistry.getLocationCache().getEntry(location);
        FavoriteEntry<Location> entry = CacheRegistry.getLocationCache().createEntry(location, old);
        entry.favorite = old == null || !old.isFavorite();
        if (old != null) {
            entry.timestamp = old.getTimestamp();
        }
        CacheRegistry.getLocationCache().put(entry);
        view.setLocation(location);
    }
}
