/*
 * Manages two single-instance markers on a MapController: one for the location last passed to
 * showLocation and one footwalk marker that follows a moving point. Each marker is stored next to
 * the Location it was added for, because removal goes through mapView.removeMarker with that
 * location. The marker field and its location field are set and cleared together.
 */
package app.livemap;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import app.common.BitmapUtils;
import app.common.LocationMarkerIcon;
import app.map.overlay.MapMarker;
import app.map.overlay.MarkerAnchorType;
import app.map.api.MapController;
import app.map.infobox.InfoBoxHost;

import de.talnolor.common.R;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;

public class MarkerController {

    @Nullable
    public InfoBoxHost startMarker;

    /**
     * marker shown for the location passed to {@link #showLocation(Location)}.
     */
    @Nullable
    public InfoBoxHost currentMarker;

    /**
     * location of the current marker (used to remove marker from map)
     */
    @Nullable
    public Location currentLocation;

    /**
     * marker shown at current footwalk location.
     */
    @Nullable
    public InfoBoxHost footwalkMarker;

    /**
     * dummy location for footwalk start marker (used to remove marker from map)
     */
    @Nullable
    public Location footwalkLocation;

    public Context context;
    public MapController mapView;
    /**
     * Pixel size read once in the constructor and used for the showLocation icon; the footwalk
     * marker reads its own dimension.
     */
    public final int markerDiameter;

    public MarkerController(Context context, MapController mapView) {
        this.context = context;
        this.mapView = mapView;

        markerDiameter = context.getResources().getDimensionPixelSize(R.dimen.haf_map_marker_default_diameter);
    }


    /**
     * True only while a marker added by showLocation is on the map.
     */
    public boolean hasCurrentLocation() {
        return currentLocation != null;
    }

    /**
     * Add the footwalk marker. If the given point is null, the marker is removed from the map
     */
    public void updateFootwalk(@Nullable GeoPoint footwalkPoint) {
        if (footwalkPoint != null) {
            // The first non-null point creates the marker there; later points only move it, so
            // footwalkLocation keeps the first coordinates.
            if (footwalkMarker == null) {
                int diameter = context.getResources().getDimensionPixelSize(R.dimen.haf_map_marker_start_marker_diameter);

                // This location is only a key for the marker; it is not shown as a real place.
                footwalkLocation = new Location("CURRENT_FOOTWALK_SECTION_DUMMY_LOCATION",
                        footwalkPoint.getLongitudeE6(), footwalkPoint.getLatitudeE6());
                footwalkLocation.setType(99);

                Bitmap bitmap = BitmapUtils.loadScaledBitmapResource(context, de.talnolor.android.R.drawable.haf_prod_marker, diameter);

                MapMarker mapMarker = new MapMarker(footwalkLocation, bitmap, MarkerAnchorType.NORMAL);
                footwalkMarker = mapView.addMarker(mapMarker);
            }
            else {
                footwalkMarker.setPosition(footwalkPoint);
            }
        }
        else if (footwalkMarker != null) {
            // Removal is keyed by the stored location; both fields are then cleared, so the next
            // non-null point creates a fresh marker.
            mapView.removeMarker(footwalkLocation);
            footwalkLocation = null;
            footwalkMarker = null;
        }
    }


    public InfoBoxHost showLocation(Location location) {
        // Any previous marker has its label hidden and is removed first, so at most one location
        // marker exists; startMarker is cleared together with it.
        if (currentMarker != null) {
            currentMarker.setLabelShown(false, context);
            mapView.removeMarker(currentLocation);
            currentMarker = null;
            currentLocation = null;
            startMarker = null;
        }

        // A null location, or one that was the current position, leaves no marker, and the method
        // then returns null.
        if (location != null && !location.getWasCurrentPosition()) {
            Bitmap bitmap = BitmapUtils.drawableToScaledBitmap(context, new LocationMarkerIcon(context, location).createDrawable(), markerDiameter);
            MapMarker mapMarker = new MapMarker(location, bitmap, MarkerAnchorType.NORMAL);
            currentMarker = mapView.addMarker(mapMarker);
            currentMarker.setLabelShown(true, context);
            currentLocation = location;
        }

        return currentMarker;

    }

}
