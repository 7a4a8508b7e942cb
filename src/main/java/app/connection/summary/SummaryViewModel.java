package app.connection.summary;

import android.content.Context;
import android.graphics.drawable.Drawable;

import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;

/**
 * What a location row shows: the location with its text, subtitle and icon, the point to measure
 * the distance from, and the divider below it.
 */
public class SummaryViewModel {
    public final Context context;
    public Location location;
    public CharSequence text;
    public String subtitle;
    public Drawable icon;
    public GeoPoint point;
    public boolean sectionStart;
    public int dividerColor;

    public SummaryViewModel(Context context, Location location) {
        this.context = context;
        setLocation(location);
    }

    public void setLocation(Location location) {
        this.location = location;
        if (location != null && text == null) {
            text = location.getName();
        }
    }
}
