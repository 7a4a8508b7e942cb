package app.map.overlay;

import android.widget.RelativeLayout;

import java.net.URL;

/**
 * A layer of map tiles.
 */
public interface TileLayerSource {

    String getName();

    int getMaxZoom();

    int getMinZoom();

    int getTileSize();

    /**
     * Return a URL for the tile with the given parameters.
     */
    URL getTileUrl(int x, int y, int z);

    String getCopyright();

    float getOpacity();

    boolean isVisible();

    int getTileCacheSize();

    void setEnabled(boolean enabled);

    /**
     * addTo and removeFrom take the RelativeLayout holding the layer. Pair them with the same
     * view.
     */
    void addTo(RelativeLayout view);

    void removeFrom(RelativeLayout view);
}
