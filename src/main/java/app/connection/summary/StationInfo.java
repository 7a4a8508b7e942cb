/*
 * Describes how one station row is presented. Its title comes from the location's name, its
 * favorite state from whether CacheRegistry contains the location, and direction visibility from
 * the LOCATION_DIRECTION_SHOW setting. Subclasses must supply the icon and may override the other
 * getters. By default those getters describe a plain, enabled, two-line row with no subtitle, no
 * actions, and no highlight, selection, loading or expansion.
 */
package app.connection.summary;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.connection.details.ListAdapterBase;
import app.connection.list.click.FavoriteClickListener;
import app.core.AppConfig;
import app.data.location.CacheRegistry;

import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;
import de.talnolor.common.R;
import de.talnolor.ui.view.FavoriteAndDistanceView;

public abstract class StationInfo {

    public Context context;
    public Location location;
    public GeoPoint geoPoint;

    /**
     * Taps on the given view are handled by a listener bound to this object's current location.
     */
    public View.OnClickListener createFavoriteListener(@NonNull FavoriteAndDistanceView stdInfo) {
        return new FavoriteClickListener(stdInfo, location);
    }

    public boolean isFavorite() {
        return CacheRegistry.contains(this.location);
    }

    public boolean isDirectionHidden(){
        // The setting defaults to false, so direction stays hidden unless it is explicitly
        // enabled.
        return !AppConfig.instance.getBoolean("LOCATION_DIRECTION_SHOW", false);
    }

    public CharSequence getTitle() {
        return location.getName();
    }

    public abstract Drawable getIcon();

    public Typeface getTypeface() {
        return Typeface.DEFAULT;
    }

    public int getDividerColor() {
        // Returns a color resource id rather than a resolved color value.
        return R.color.haf_divider;
    }

    public boolean isHighlighted() {
        return false;
    }

    public boolean isSelectable() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isEnabledState() {
        return true;
    }

    public boolean isEmpty() {
        return false;
    }

    public boolean isExpandable() {
        return false;
    }

    public boolean hasExtraAction() {
        return false;
    }

    @Nullable
    public ListAdapterBase getPrimaryAction() {
        return null;
    }

    public ListAdapterBase getSecondaryAction() {
        return null;
    }

    public CharSequence getSubtitle() {
        return null;
    }

    public int getLineCount(){
        return 2;
    }

    public boolean isCompact(){
        return false;
    }
}
