package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import de.talnolor.android.R;
import de.talnolor.data.Location;

/**
 * The icon that marks a location in lists and on the map. A location that names its own icon gets
 * the drawable of that name; otherwise stops get the stop icon and every other location the
 * address icon.
 */
public class LocationMarkerIcon {
    public final Context context;
    public final Location location;
    private Drawable drawable;

    public LocationMarkerIcon(Context context, Location location) {
        this.context = context;
        this.location = location;
    }

    /**
     * The drawable resource of the icon.
     */
    public int getResourceId() {
        String iconName = location.getIconName();
        if (iconName != null && !iconName.isEmpty()) {
            int id = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return location.getType() == 1 ? R.drawable.haf_loc_stop : R.drawable.haf_loc_addr;
    }

    /**
     * A new drawable of the icon, which the caller may change (bounds, tint) freely.
     */
    public Drawable createDrawable() {
        Drawable icon = ContextCompat.getDrawable(context, getResourceId());
        return icon != null ? icon.mutate() : null;
    }

    /**
     * The icon's drawable, made once per instance.
     */
    public Drawable getDrawable() {
        if (drawable == null) {
            drawable = createDrawable();
        }
        return drawable;
    }

    /**
     * A new bitmap of the icon at its intrinsic size.
     */
    public Bitmap createBitmap() {
        Drawable icon = createDrawable();
        return icon != null ? BitmapUtils.drawableToBitmap(icon) : null;
    }

    /**
     * A bitmap of the icon drawable.
     */
    public Bitmap getBitmap() {
        Drawable icon = getDrawable();
        return icon != null ? BitmapUtils.drawableToBitmap(icon) : null;
    }

    public Bitmap getIcon() {
        return getBitmap();
    }
}
