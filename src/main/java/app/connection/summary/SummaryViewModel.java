package app.connection.summary;

import android.content.Context;
import android.graphics.drawable.Drawable;

import de.talnolor.data.Location;

/**
 * What a row of the location search shows: the text (with the typed part marked), subtitle and
 * icon of the row, and its divider; the distance is measured from geoPoint.
 */
public class SummaryViewModel extends StationInfoBase {
    public CharSequence text;
    public String subtitle;
    public Drawable icon;
    public boolean sectionStart;
    public int dividerColor = de.talnolor.common.R.color.haf_divider;

    public SummaryViewModel(Context context, Location location) {
        super(context, location);
        this.geoPoint = null;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public CharSequence getTitle() {
        return text != null ? text : super.getTitle();
    }

    @Override
    public CharSequence getSubtitle() {
        return subtitle;
    }

    @Override
    public Drawable getIcon() {
        return icon != null ? icon : super.getIcon();
    }

    @Override
    public int getDividerColor() {
        return dividerColor;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
