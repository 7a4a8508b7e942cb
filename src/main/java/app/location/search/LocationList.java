/*
 * Keeps location search rows in insertion order and drops a row whose location equals one already
 * listed. Rows without a location are always kept. addAll merges another search's rows and marks
 * where each new source begins.
 */
package app.location.search;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import de.talnolor.data.Location;

/**
 * The rows of a location search, in order; a location already listed is not added twice.
 */
public class LocationList implements Iterable<LocationItem> {
    public final Context context;
    public final List<LocationItem> items = new ArrayList<>();

    public LocationList(Context context) {
        this.context = context;
    }

    /**
     * A linear scan using equals, so the cost grows with the list.
     */
    public boolean contains(Location location) {
        for (LocationItem item : items) {
            if (item.location != null && item.location.equals(location)) {
                return true;
            }
        }
        return false;
    }

    public void add(LocationItem item) {
        if (item.location == null || !contains(item.location)) {
            items.add(item);
        }
    }

    public void addLocation(Location location, LocationItem.ItemSource source) {
        // The index is the list's size before adding, e.g. 3 for a fourth row.
        add(new LocationItem(context, location, source, items.size()));
    }

    /** Adds the rows of the other list; the first row of its source starts a section. */
    public void addAll(LocationList other) {
        if (other == null) {
            return;
        }
        // Starts from the source of the current last row, so appending more HISTORY rows after
        // HISTORY rows opens no new section.
        LocationItem.ItemSource lastSource = items.isEmpty() ? null : items.get(items.size() - 1).source;
        for (LocationItem item : other.items) {
            // Duplicates are skipped before marking, so a dropped row never takes the section
            // start; the next kept row of a new source does.
            if (item.location != null && contains(item.location)) {
                continue;
            }
            if (item.source != lastSource) {
                item.sectionStart = true;
                lastSource = item.source;
            }
            add(item);
        }
    }

    public int size() {
        return items.size();
    }

    public LocationItem get(int index) {
        return items.get(index);
    }

    @Override
    public Iterator<LocationItem> iterator() {
        return items.iterator();
    }
}
