package app.map.render.core.tiles;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.map.render.core.model.TileKey;
import app.map.render.core.tiles.cache.TileCache;
import app.map.render.core.tiles.source.TileSource;

import de.talnolor.haconmap.view.MapView;

/**
 * A layer of map tiles: hands out the tiles it holds and has missing ones loaded, after which the
 * map is drawn again.
 */
public abstract class TileLayer {

    /**
     * The ways tiles are loaded.
     */
    public enum ProviderType {
        ZIPFILE,
        FILESYSTEM,
        DOWNLOAD
    }

    public final Context context;
    public final TileCache tileCache;
    public final MapView mapView;
    public TileSource tileSource;
    public volatile boolean disabled;

    public TileLayer(Context context, TileCache tileCache, MapView mapView) {
        this.context = context.getApplicationContext();
        this.tileCache = tileCache;
        this.mapView = mapView;
    }

    /**
     * The tile if it is held; otherwise it is asked for and null is returned.
     */
    public Drawable getDrawable(TileKey key) {
        Drawable drawable = tileCache.getCached(tileSource, key);
        if (drawable == null && !disabled && tileSource != null) {
            requestTile(key);
        }
        return drawable;
    }

    /**
     * Has the tile loaded; the map is drawn again once it is there.
     */
    public abstract void requestTile(TileKey key);

    /**
     * Drops the held tiles (and, if all, the tiles still to load).
     */
    public void clear(boolean all) {
        tileCache.clear();
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setTileSource(TileSource tileSource) {
        if (this.tileSource != tileSource) {
            clear(true);
        }
        this.tileSource = tileSource;
    }

    public void onTileLoaded(TileKey key) {
        if (mapView != null) {
            mapView.postInvalidate();
        }
    }
}
