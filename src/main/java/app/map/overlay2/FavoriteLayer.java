/*
 * Shows one location as a single map marker and picks its icon from the marker's anchor type.
 * buildMarkers creates the one MapMarker and onPrepare later fills in its bitmap, so onPrepare
 * needs buildMarkers to have run first; once the icon is set, onPrepare reports the layer to the
 * listener through onDetached.
 */
package app.map.overlay2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.common.AppUtils;
import app.common.BitmapUtils;
import app.common.LocationMarkerIcon;

import app.map.overlay.MapComponentCallbacks;
import app.map.overlay.MapMarker;
import app.map.overlay.MarkerAnchorType;

import de.talnolor.data.Location;
import de.talnolor.android.R;

import java.util.Vector;

public class FavoriteLayer extends MarkerLayer {
    public Location location;
    public MarkerAnchorType markerType;
    /**
     * Pixel size of the composed icon in the ordinal 8 case; the other branches scale to the
     * inherited markerDiameter instead.
     */
    public int markerDiameter2;
    /**
     * Offsets read from resources and passed, with markerDiameter2, to
     * BitmapUtils.overlayDrawables when the ordinal 8 icon is composed.
     */
    public int anchorX;
    public int anchorY;

    public FavoriteLayer(Context context, Location location, MarkerAnchorType type, MapComponentCallbacks listener) {
        super(context, listener);
        this.location = location;
        this.markerType = type;
        markerDiameter2 = context.getResources().getDimensionPixelSize(R.dimen.haf_map_marker_favorite_diameter);
        anchorX = context.getResources().getDimensionPixelSize(R.dimen.haf_map_marker_favorite_anchor_x);
        anchorY = context.getResources().getDimensionPixelSize(R.dimen.haf_map_marker_favorite_anchor_y);
    }

    @Override
    public void onPrepare() {
        Bitmap icon = null;
        MapMarker marker = markers.get(0);
        // Selects by ordinal: 0 and 1 load the theme's start and target marker images, 8 composes
        // the location drawable with the theme's favorite marker, and every other ordinal scales
        // the location's own icon.
        switch (markerType.ordinal()) {
            case 0:
                icon = BitmapUtils.loadScaledBitmapResource(context, AppUtils.getThemeResourceId(context, R.attr.mapLocationMarkerStart), markerDiameter);
                break;
            case 1:
                icon = BitmapUtils.loadScaledBitmapResource(context, AppUtils.getThemeResourceId(context, R.attr.mapLocationMarkerTarget), markerDiameter);
                break;
            case 8:
                Drawable locationDrawable = new LocationMarkerIcon(context, location).getDrawable();
                int favoriteMarker = AppUtils.getThemeResourceId(context, R.attr.mapFavoriteMarker);
                Drawable favoriteMarkerDrawable = ContextCompat.getDrawable(context, favoriteMarker);
                icon = BitmapUtils.overlayDrawables(locationDrawable, favoriteMarkerDrawable, markerDiameter2, anchorX, anchorY, markerType.getAnchorX(context), markerType.getAnchorY(context), false, null);
                break;
            default:
                LocationMarkerIcon marker2 = new LocationMarkerIcon(context, location);
                icon = BitmapUtils.scaleBitmap(context, marker2.getIcon(), markerDiameter);
        }
        marker.icon = icon;

        if (listener != null) {
            listener.onDetached(this);
        }
    }

    @Override
    public void buildMarkers() {
        layers = new Vector<>();
        markers = new Vector<>();
        // Exactly one marker, which onPrepare reads back as element 0 and gives its icon.
        markers.add(new MapMarker(location, null, markerType));
    }
}
