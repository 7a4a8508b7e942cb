/*
 * Draws the tiles of a TileLayer onto the map canvas and manages that layer's tile tasks. onAdd
 * starts the layer's tasks, then either drops the download task for a source marked offline-only
 * that has an offline path, or adds one. draw asks the MapViewHolder for the visible tile keys,
 * may grow the tile memory cache so they fit, and paints each tile, falling back to parts of
 * cached lower-zoom tiles when a tile is not ready. onRemove and onDestroy clear the layer and
 * mark the overlay inactive, while getMinZoom and getMaxZoom narrow configured limits by each
 * task's own.
 */
package app.map.overlay5;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.map.overlay2.OfflineSupportManager;
import app.map.render.core.model.TileKey;
import app.map.projection.WebMercatorProjection;
import app.map.projection.MapViewHolder;
import app.map.render.core.tiles.OnlineTileLayer;
import app.map.render.core.tiles.TileLayer;
import app.map.render.core.tiles.cache.TileCache;
import app.map.render.core.tiles.provider.TileTask;
import app.map.render.core.tiles.source.ParamTileSource;

import de.talnolor.app.MainConfig;
import de.talnolor.haconmap.view.MapView;
import de.talnolor.maps.pojo.OfflineSupport;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class TileOverlay extends MapOverlay {

    public final TileLayer tileLayer;
    public final MapViewHolder projection;

    /**
     * Half the world width in pixels at the current zoom, recomputed on every draw; tile
     * rectangles are shifted left and up by it after the canvas transform is applied.
     */
    public int tileOffset;

    /**
     * Reused for every tile inside draw, and each tile overwrites it before use.
     */
    public final Rect destRect = new Rect();

    public TileOverlay(TileLayer tileLayer, MapViewHolder projection) {
        this.tileLayer = tileLayer;
        this.projection = projection;
    }

    @Override
    public void onDestroy() {
        tileLayer.clear(true);
        active = false;
    }

    @Override
    public float getZIndex() {
        if (tileLayer.tileSource instanceof ParamTileSource) {
            // A ParamTileSource supplies its own z-index; any other source uses the overlay's
            // zIndex field.
            return ((ParamTileSource) tileLayer.tileSource).parameters.getZIndex();
        }
        return zIndex;
    }

    @Override
    public void onAdd(MapView mapView) {
        // Assumes the layer is an OnlineTileLayer; any other type makes the cast throw
        // ClassCastException.
        OnlineTileLayer onlineLayer = (OnlineTileLayer) tileLayer;
        for (TileTask task : onlineLayer.tasks) {
            task.start();
        }
        onlineLayer.attached = true;
        onlineLayer.session = new Object();
        TileLayer.ProviderType downloadType = TileLayer.ProviderType.DOWNLOAD;
        OfflineSupportManager supportManager = OfflineSupportManager.getInstance();
        // Offline support is looked up by the last path element of the source id, so "/a/b/osm" is
        // looked up as "osm".
        String sourceName = new File(onlineLayer.tileSource.getSourceId()).getName();
        OfflineSupport support = supportManager.supportByName.get(sourceName);
        boolean onlyOffline = support != null && support.isOnlyOffline();
        if (onlyOffline && !TextUtils.isEmpty(onlineLayer.tileSource.getOfflinePath())) {
            // offline-only source: drop the download provider
            TileTask downloadTask = onlineLayer.tasksByType.get(downloadType);
            // The download task's executor is shut down and the task stopped, then removed from
            // the task list; its map entry is set to null rather than removed.
            if (downloadTask != null) {
                ExecutorService executor = downloadTask.executor;
                if (executor != null) {
                    executor.shutdown();
                }
                downloadTask.executor = null;
                downloadTask.stop();
                onlineLayer.tasks.remove(downloadTask);
                onlineLayer.tasksByType.put(downloadType, null);
            }
            // Keeps at least one task running by falling back to the layer's default task.
            if (onlineLayer.tasks.size() == 0) {
                onlineLayer.tasks.add(onlineLayer.defaultTask);
            }
        } else {
            onlineLayer.addTask(downloadType);
        }
        active = true;
    }

    @Override
    public void onRemove(MapView mapView) {
        tileLayer.clear(true);
        active = false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) return;
        List<TileKey> tiles = projection.getVisibleTiles(tileLayer.tileSource.getSourceId());

        WebMercatorProjection mapProjection = (WebMercatorProjection) projection.mapView.projection;
        // For example, a world size of 512 gives an offset of 256.
        tileOffset = mapProjection.getWorldSize(mapProjection.getZoomLevel()) >> 1;

        // The save count lets the end of draw undo applyTransform and any other canvas state
        // changes.
        int saveCount = canvas.save();
        projection.applyTransform(canvas);

        int zoom = mapView.getZoomLevel();
        int scaledTileSize = ((WebMercatorProjection) mapView.projection).getScaledTileSize();
        // Tiles per axis at this zoom, for example 8 at zoom 3.
        int tileCount = 1<<zoom;
        TileCache tileCache = tileLayer.tileCache;

        // grow the memory cache (in KB) so that all visible tiles fit, if enough memory is left
        int tileSize = tileLayer.tileSource.getTileSize();
        // Size in KB is tile pixels times 4 bytes, plus 5 percent per tile: 20 tiles of 256 pixels
        // need 20 * 1.05 * 256 = 5376 KB.
        int requiredCacheSize = (int) (tiles.size() * 1.05F * (tileLayer.tileSource.getTileSize() * tileSize * 4 / 1024));
        androidx.collection.LruCache<TileKey, BitmapDrawable> memoryCache = tileCache.memoryCache;
        int maxCacheSize;
        synchronized (memoryCache) {
            maxCacheSize = memoryCache.maxSize();
        }
        if (maxCacheSize < requiredCacheSize) {
            // Available memory counts free heap plus what the heap may still grow by before
            // reaching maxMemory.
            long unallocated = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory();
            int availableKb = (int) ((Runtime.getRuntime().freeMemory() + unallocated) / 1024L);
            memoryCache = tileCache.memoryCache;
            synchronized (memoryCache) {
                maxCacheSize = memoryCache.maxSize();
            }
            // The cache grows only if the extra KB fit in available memory; otherwise its size
            // stays and lowMemory is set.
            if (requiredCacheSize - maxCacheSize < availableKb) {
                memoryCache = tileCache.memoryCache;
                if (requiredCacheSize <= 0) {
                    throw new IllegalArgumentException("maxSize <= 0");
                }
                synchronized (memoryCache) {
                    memoryCache.resize(requiredCacheSize);
                }
                memoryCache.trimToSize(requiredCacheSize);
                tileCache.lowMemory = false;
            } else {
                tileCache.lowMemory = true;
            }
        }

        for (TileKey tile : tiles) {
            // Keys outside 0 to tileCount-1 on either axis are skipped, so the map does not wrap.
            if (tile.x < 0 || tile.x >= tileCount
                    || tile.y < 0 || tile.y >= tileCount) {
                continue;
            }

            Drawable drawable = tileLayer.getDrawable(tile);

            Rect rect = destRect;
            // For tile (3,5) and a scaled size of 256 this gives (768,1280,1024,1536) before the
            // offset.
            rect.set(tile.x*scaledTileSize, tile.y*scaledTileSize,
                     tile.x*scaledTileSize + scaledTileSize, tile.y*scaledTileSize + scaledTileSize);
            if (null == drawable) {
                // fall back to the matching part of a cached tile from up to three lower zoom levels
                rect = destRect;
                int keyX = tile.x, keyY = tile.y;
                Rect sourceRect = new Rect();
                boolean found = false;
                // Tries zoom-1 down to zoom-3; pw is the number of levels up, and the parent key
                // is the tile index shifted right by pw.
                for (int scaleDownTo = zoom - 1; scaleDownTo >= zoom - 3; --scaleDownTo) {
                    int pw = Math.abs(zoom - scaleDownTo);
                    TileKey testKey = new TileKey(tileLayer.tileSource.getSourceId(),scaleDownTo,keyX >> pw, keyY >> pw);
                    Drawable d = tileLayer.tileCache.getCached(tileLayer.tileSource, testKey);
                    if (null != d && d instanceof BitmapDrawable) {
                        Bitmap backgroundBitmap = ((BitmapDrawable) d).getBitmap();
                        // The parent bitmap is split into 2^pw parts per side and the child uses
                        // part index % 2^pw: for pw 2, a 256 bitmap and keyX 7, srcS is 64 and sx
                        // is 3 * 64 = 192.
                        int srcS = backgroundBitmap.getWidth() >> pw;
                        int cx = (1<<pw);
                        int sx = ((keyX % cx) * srcS);
                        int sy = ((keyY % cx) * srcS);
                        sourceRect.set(sx, sy, sx + srcS, sy + srcS);
                        rect.offset(-tileOffset, -tileOffset);
                        canvas.drawBitmap(backgroundBitmap, sourceRect, rect, null);
                        // The first cached ancestor found ends the search, so nearer zoom levels
                        // take precedence.
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // last resort: the matching part of the cached zoom level 0 tile
                    rect = destRect;
                    keyX = tile.x;
                    keyY = tile.y;
                    sourceRect = new Rect();
                    TileKey testKey = new TileKey(tileLayer.tileSource.getSourceId(), 0, 0,0);
                    Drawable drawable1 = tileLayer.tileCache.getCached(tileLayer.tileSource, testKey);
                    if (null != drawable1 && drawable1 instanceof BitmapDrawable) {
                        // The zoom 0 tile is split into 2^zoom parts per side, using the source's
                        // nominal tile size rather than the bitmap width.
                        int srcS = tileLayer.tileSource.getTileSize() >> zoom;
                        Bitmap backgroundBitmap = ((BitmapDrawable) drawable1).getBitmap();
                        int cx = (1<<zoom);
                        int sx = ((keyX % cx) * srcS);
                        int sy = ((keyY % cx) * srcS);
                        sourceRect.set(sx, sy, sx + srcS, sy + srcS);
                        rect.offset(-tileOffset, -tileOffset);
                        // Bitmap filtering smooths the strong enlargement of the small source
                        // part.
                        Paint p = new Paint();
                        p.setFilterBitmap(true);
                        canvas.drawBitmap(backgroundBitmap, sourceRect, rect, p);
                    }
                }
            } else {
                rect = destRect;
                // Only bitmap drawables are painted; other drawable types leave the tile blank.
                if (drawable instanceof BitmapDrawable) {
                    rect.offset(-tileOffset, -tileOffset);
                    drawable.setBounds(rect);
                    canvas.drawBitmap(((BitmapDrawable) drawable).getBitmap(), null, rect, null);
                }
            }
        }
        canvas.restoreToCount(saveCount);
    }

    public int getMaxZoom() {
        OnlineTileLayer onlineLayer = (OnlineTileLayer) tileLayer;
        // Starts from the configured maximum, default 22, and lowers it to the smallest maximum
        // reported by any task.
        int maxZoom = MainConfig.instance.preferences.getInt("TILES_MAXIMUM_ZOOMLEVEL", 22);
        for (TileTask task : onlineLayer.tasks) {
            if (task.getMaxZoom() < maxZoom) {
                maxZoom = task.getMaxZoom();
            }
        }
        return maxZoom;
    }

    public int getMinZoom() {
        OnlineTileLayer onlineLayer = (OnlineTileLayer) tileLayer;
        // Starts from the configured minimum, default 0, and raises it to the largest minimum
        // reported by any task.
        int minZoom = MainConfig.instance.preferences.getInt("TILES_MINIMUM_ZOOMLEVEL", 0);
        for (TileTask task : onlineLayer.tasks) {
            if (task.getMinZoom() > minZoom) {
                minZoom = task.getMinZoom();
            }
        }
        return minZoom;
    }
}
