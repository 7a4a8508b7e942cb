package app.map.render.core.tiles.cache;

import android.content.Context;

/**
 * Settings of a tile cache: the zoom levels it keeps and the memory (KB) it starts with.
 */
public class TileCacheConfig {
    public static final int DEFAULT_MEMORY_KB = 4 * 1024;

    public final Context context;
    public final int minZoom;
    public final int maxZoom;
    public int memoryKb = DEFAULT_MEMORY_KB;

    public TileCacheConfig(Context context, int minZoom, int maxZoom) {
        this.context = context.getApplicationContext();
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }
}
