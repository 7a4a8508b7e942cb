package app.map.projection;

import android.graphics.Canvas;
import android.graphics.Rect;

import app.map.render.core.model.TileKey;

import de.talnolor.haconmap.view.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing side of a map view: which tiles are on screen and how world pixels (measured from
 * the world's centre) are placed on the canvas.
 */
public class MapViewHolder {
    public final MapView mapView;

    public MapViewHolder(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * The tiles of the source that the screen shows at the current zoom (with a margin for a
     * rotated map).
     */
    public List<TileKey> getVisibleTiles(String sourceId) {
        List<TileKey> tiles = new ArrayList<>();
        if (mapView.getWidth() <= 0 || mapView.getHeight() <= 0) {
            return tiles;
        }
        WebMercatorProjection projection = (WebMercatorProjection) mapView.projection;
        int zoom = mapView.getZoomLevel();
        int tileSize = projection.getScaledTileSize();
        int half = projection.getWorldSize(zoom) >> 1;
        Rect rect = mapView.getScreenRect(null);
        int margin = mapView.mapState.rotation != 0f ? Math.max(rect.width(), rect.height()) / 2 : 0;
        int minX = Math.floorDiv(rect.left - margin + half, tileSize);
        int maxX = Math.floorDiv(rect.right + margin + half, tileSize);
        int minY = Math.floorDiv(rect.top - margin + half, tileSize);
        int maxY = Math.floorDiv(rect.bottom + margin + half, tileSize);
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                tiles.add(new TileKey(sourceId, zoom, x, y));
            }
        }
        return tiles;
    }

    /**
     * Moves (and turns) the canvas so that world pixels measured from the world's centre land on
     * their screen place.
     */
    public void applyTransform(Canvas canvas) {
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        if (mapView.mapState.rotation != 0f) {
            canvas.rotate(-mapView.mapState.rotation, width / 2f, height / 2f);
        }
        Rect rect = mapView.getScreenRect(null);
        canvas.translate(-rect.left, -rect.top);
    }
}
