package app.map.render.core.tiles.source;

import app.map.render.core.model.TileKey;

import java.io.InputStream;

/**
 * Online tiles whose address and drawing order come from the parameters of a configured layer.
 */
public class ParamTileSource extends TileSource {

    /**
     * The configured layer: the address of a tile and where the layer lies among the others.
     */
    public interface Parameters {
        String getTileUrl(int x, int y, int zoom);

        float getZIndex();
    }

    public final Parameters parameters;

    public ParamTileSource(String sourceId, int minZoom, int maxZoom, int tileSize, Parameters parameters) {
        super(sourceId, minZoom, maxZoom, tileSize);
        this.parameters = parameters;
    }

    @Override
    public String getOfflinePath() {
        return null;
    }

    @Override
    public InputStream openTile(TileKey key) {
        return null;
    }

    @Override
    public String getTileUrl(TileKey key) {
        return parameters.getTileUrl(key.x, key.y, key.zoom);
    }
}
