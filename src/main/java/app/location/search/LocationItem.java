package app.location.search;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import de.talnolor.android.R;
import de.talnolor.data.Location;

/**
 * One row of the location search: the location with its text, subtitle and icon, where it was
 * found and its place in that source's list. sectionStart marks the first row of a source.
 */
public class LocationItem {
    /** Where a row comes from. */
    public enum ItemSource {
        FIXED, HISTORY, CONTACTS, KERNEL
    }

    public final String text;
    public final String subtitle;
    public final Drawable icon;
    public final Location location;
    public final ItemSource source;
    public final int index;
    public boolean sectionStart;

    public LocationItem(String text, String subtitle, Drawable icon, Location location, ItemSource source, int index) {
        this.text = text != null ? text : "";
        this.subtitle = subtitle;
        this.icon = icon;
        this.location = location;
        this.source = source;
        this.index = index;
    }

    /** A row for the location: its name, and the stop or address icon of its type. */
    public LocationItem(Context context, Location location, ItemSource source, int index) {
        this(location.getName(), null,
                ContextCompat.getDrawable(context, location.getType() == 1 ? R.drawable.haf_loc_stop : R.drawable.haf_loc_addr),
                location, source, index);
    }
}
