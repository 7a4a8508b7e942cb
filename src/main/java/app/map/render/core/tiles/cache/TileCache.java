package app.map.render.core.tiles.cache;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

import app.map.render.core.model.TileKey;
import app.map.render.core.tiles.source.TileSource;

/**
 * The tiles held in memory, least recently used dropped first; sizes are in KB. lowMemory tells
 * that the cache could not grow to hold all visible tiles.
 */
public class TileCache {
    public final TileCacheConfig config;
    public final LruCache<TileKey, BitmapDrawable> memoryCache;
    public volatile boolean lowMemory;

    public TileCache(TileCacheConfig config) {
        this.config = config;
        this.memoryCache = new LruCache<TileKey, BitmapDrawable>(config.memoryKb) {
            @Override
            protected int sizeOf(TileKey key, BitmapDrawable value) {
                return Math.max(1, value.getBitmap().getByteCount() / 1024);
            }
        };
    }

    public Drawable getCached(TileSource source, TileKey key) {
        synchronized (memoryCache) {
            return memoryCache.get(key);
        }
    }

    public void put(TileKey key, BitmapDrawable drawable) {
        synchronized (memoryCache) {
            memoryCache.put(key, drawable);
        }
    }

    public void clear() {
        synchronized (memoryCache) {
            memoryCache.evictAll();
        }
    }
}
