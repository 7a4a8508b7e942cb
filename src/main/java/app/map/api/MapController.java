package app.map.api;

import android.graphics.Bitmap;
import android.graphics.Point;

import androidx.fragment.app.Fragment;

import app.map.infobox.InfoBoxHost;
import map.listener.MapEventListener;
import app.map.overlay.LiveMapMarker;
import app.map.overlay.MapMarker;
import app.map.overlay.MapType;
import app.map.overlay.TileLayerSource;
import app.map.overlay2.MarkerLayer;
import app.push.subscription.Navigable;

import de.talnolor.data.GeoPoint;
import de.talnolor.data.GeoRect;
import de.talnolor.data.Location;

import java.util.List;

/**
 * Interfaces the display of a map to control various options such as locations, markers, areas, etc.
 */
public interface MapController {

    /**
     * Resets the map viewport to the initial camera.
     */
    void resetViewport();

    /**
     * Returns the fragment that displays the map.
     */
    Fragment getMapFragment();

    /**
     * Gets the current center of the viewport.
     */
    GeoPoint getCenter();

    /**
     * Gets the zoom level of the current viewport.
     */
    float getZoomLevel();

    /**
     * Zooms the viewport with the given options.
     */
    void zoom(MapOptions options);

    /**
     * Sets the initial viewport for the map.
     */
    void setInitialBoundingBox(GeoRect rect);

    /**
     * Gets the initial viewport for the map.
     */
    GeoRect getInitialBoundingBox();

    /**
     * Sets the maximum viewport for the map
     */
    void setMaxBoundingBox(GeoRect rect);

    /**
     * Gets the maximum viewport for the map if it's set.
     */
    GeoRect getMaxBoundingBox();

    /**
     * Sets whether the own location is shown.
     */
    void setMyLocationEnabled(boolean visible);

    /**
     * Sets maximum zoom level allowed when zooming in on the map viewport.
     */
    void setMaxZoomLevel(float zoom);

    /**
     * Sets minimum zoom level allowed when zooming out on the map viewport.
     */
    void setMinZoomLevel(float zoom);

    /**
     * Sets an alternative icon for the own location.
     */
    void setAlternateMyLocationIcon(Bitmap icon, int tip);

    /**
     * Sets whether the indoor maps are enabled
     */
    void setIndoorEnabled(boolean enabled);

    /**
     * @param bearingUpdateMode The update mode of the bearing
     */
    void setBearingUpdateMode(BearingUpdateMode bearingUpdateMode);

    /**
     * Sets the padding of the map viewport on each side, in the order left, top, right, bottom.
     */
    void setPadding(int left, int top, int right, int bottom);

    /**
     * Registers the listener that receives map events.
     */
    void setMapCallback(MapEventListener listener);

    /**
     * Adds a layer to the list of layer sources.
     */
    void addLayer(TileLayerSource layer);

    /**
     * Removes a given map layer from the list of map layers.
     */
    void removeLayer(TileLayerSource layer);

    /**
     * Updates a layer with the given replacement layer source.
     */
    void updateLayer(TileLayerSource replacement);

    /**
     * Indicates whether the map is loaded.
     */
    boolean isMapLoaded();

    /**
     * Runs the given runnable when the map is loaded.
     */
    void runWhenMapIsLoaded(Runnable runnable);

    /**
     * Removes all previously added overlays from the map.
     */
    void clear();

    /**
     * Sets the map type.
     */
    void setMapMode(MapType mapType);

    /**
     * Adds map data to the map.
     */
    void addMapData(MarkerLayer markerLayer);

    /**
     * Removes map data from the map.
     */
    void removeMapData(MarkerLayer markerLayer);

    /**
     * Gets all locations added to the map.
     */
    List<Location> getAddedLocations();

    /**
     * Checks if the map data is already being handled by the map.
     */
    boolean hasMapData(MarkerLayer markerLayer);

    /**
     * Brings the current map data layers to the front.
     */
    void bringToFront();

    /**
     * Adds a marker.
     */
    InfoBoxHost addMarker(MapMarker location);

    /**
     * Returns whether tilting is enabled.
     */
    boolean isTiltEnabled();

    /**
     * Returns the status code of the map.
     */
    int getStatusCode();

    /**
     * Gets the number of map lines displayed by the map.
     */
    int getNumMapLines();

    /**
     * Converts the screen position `(x, y)` into a geopoint.
     */
    GeoPoint fromPixels(float x, float y);

    /**
     * Converts the geopoint into a screen position.
     */
    Point toPixels(GeoPoint geoPoint, Point point);

    /**
     * Indicates whether the map enables rotation gestures.
     */
    boolean isRotationEnabled();

    /**
     * Shows (when it's set to `true`) or hides the info window when toggling the markers.
     *
     * @param enabled true or false
     */
    void setInfoWindowEnabled(boolean enabled);

    /**
     * Whether the info window is enabled.
     */
    boolean isInfoWindowEnabled();

    /**
     * Adds a marker.
     */
    InfoBoxHost addMarker(LiveMapMarker location);

    /**
     * Removes the marker of the given location.
     */
    void removeMarker(Location location);

    /**
     * Removes the marker of the given item.
     */
    void removeMarker(Navigable item);


}
