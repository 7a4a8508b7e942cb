package app.core;

import app.map.api.MapOptions;
import app.map.overlay2.MarkerLayer;
import app.ui.base.BaseFragment;

import de.talnolor.data.GeoPoint;
import de.talnolor.maps.screen.BasicMapScreen;

/**
 * Operations on the app's map: showing screens and locations, layers and centering.
 */
public interface MapController {

    boolean isMapVisible();

    void clearMap();

    void showMapScreen(BasicMapScreen screen);

    BasicMapScreen getMapScreen();

    void showLocation(MarkerLayer marker, boolean deselect);

    boolean setLocationEnabled(boolean enabled);

    void showTarget(BaseFragment fragment);

    void addLayer(MapOptions options);

    void centerOn(GeoPoint pos);

    /** Brings the map up to date with the screen shown beside it. */
    void refresh();

    void setMapVisible(boolean visible);

    /** Shows the fragment over the map, e.g. a network map. */
    void showOverlay(BaseFragment fragment);

    boolean isOverlayShown();

    void setOverlayShown(boolean shown);
}
