package app.connection.summary;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import de.talnolor.android.R;
import de.talnolor.data.Location;

/**
 * The view model of a location row or head: the location with the stop or address icon of its
 * type.
 */
public class StationInfoBase extends StationInfo {
    public StationInfoBase(Context context, Location location) {
        this.context = context;
        this.location = location;
        this.geoPoint = location != null ? location.getPoint() : null;
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(context, location != null && location.getType() == 1 ? R.drawable.haf_loc_stop : R.drawable.haf_loc_addr);
    }
}
