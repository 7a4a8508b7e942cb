package app.map.render.core.tiles.source;

import app.map.render.core.model.TileKey;

import java.io.IOException;
import java.io.InputStream;

/**
 * Where the tiles of a map come from: tiles stored on the device (opened by openTile) and tiles
 * to download (getTileUrl), in a zoom range and of a tile size.
 */
public abstract class TileSource {
    public final String sourceId;
    public final int minZoom;
    public final int maxZoom;
    public final int tileSize;

    public TileSource(String sourceId, int minZoom, int maxZoom, int tileSize) {
        this.sourceId = sourceId;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.tileSize = tileSize;
    }

    public String getSourceId() {
        return sourceId;
    }

    public int getMinZoom() {
        return minZoom;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public int getTileSize() {
        return tileSize;
    }

    /**
     * The place on the device the tiles are kept in, null when they are only online.
     */
    public abstract String getOfflinePath();

    /**
     * The stored image of the tile, null when the device does not have it.
     */
    public abstract InputStream openTile(TileKey key) throws IOException;

    /**
     * The address to download the tile from, null when it cannot be downloaded.
     */
    public abstract String getTileUrl(TileKey key);

    /**
     * The path of a tile inside an archive or folder: zoom/x/y.png.
     */
    public static String tilePath(TileKey key) {
        return key.zoom + "/" + key.x + "/" + key.y + ".png";
    }
}
