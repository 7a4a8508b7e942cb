/*
 * Loads the tiles of one layer in one way, on a thread pool that exists only between start and
 * stop. submit refuses jobs while stopped, so the caller can go on to another way. load reads the
 * layer's current source, checks the zoom range, then either downloads the image or opens the
 * stored one, and decodes it; null means this way has no image for the tile.
 */
package app.map.render.core.tiles.provider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import app.map.render.core.model.TileKey;
import app.map.render.core.tiles.TileLayer;
import app.map.render.core.tiles.source.FileSystemTileSource;
import app.map.render.core.tiles.source.TileSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads tiles of a layer one way (from an archive, from files, or by download) on its own
 * threads.
 */
public class TileTask {
    public final TileLayer layer;
    public final TileLayer.ProviderType type;
    public ExecutorService executor;

    public TileTask(TileLayer layer, TileLayer.ProviderType type) {
        this.layer = layer;
        this.type = type;
    }

    public synchronized void start() {
        if (executor == null) {
            // Downloads get four threads and the other ways two; a second start keeps the pool
            // already made.
            executor = Executors.newFixedThreadPool(type == TileLayer.ProviderType.DOWNLOAD ? 4 : 2);
        }
    }

    public synchronized void stop() {
        if (executor != null) {
            // shutdownNow interrupts the running jobs; clearing the field lets a later start make
            // a new pool.
            executor.shutdownNow();
            executor = null;
        }
    }

    public int getMinZoom() {
        // Without a source the range is 0 to 22, though load then returns null anyway.
        return layer.tileSource != null ? layer.tileSource.getMinZoom() : 0;
    }

    public int getMaxZoom() {
        return layer.tileSource != null ? layer.tileSource.getMaxZoom() : 22;
    }

    /**
     * Runs the job on this task's threads; false when the task is stopped.
     */
    public synchronized boolean submit(Runnable job) {
        // A stopped task takes no job and returns false, so the job is not lost silently.
        if (executor == null || executor.isShutdown()) {
            return false;
        }
        executor.execute(job);
        return true;
    }

    /**
     * Loads the tile this task's way, null when this way has no image for it.
     */
    public BitmapDrawable load(TileKey key) throws IOException {
        // The source is read once, so a source swapped during the load is not mixed with this one.
        TileSource source = layer.tileSource;
        if (source == null || key.zoom < getMinZoom() || key.zoom > getMaxZoom()) {
            return null;
        }
        byte[] data;
        if (type == TileLayer.ProviderType.DOWNLOAD) {
            String url = source.getTileUrl(key);
            if (url == null) {
                return null;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any answer other than 200 counts as no image here, not as a failure.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                data = readAll(connection.getInputStream());
            } finally {
                // Runs even when reading fails, so the connection is always released.
                connection.disconnect();
            }
            // Only a file source keeps the downloaded tile, so its FILESYSTEM way finds it next
            // time.
            if (source instanceof FileSystemTileSource) {
                ((FileSystemTileSource) source).saveTile(key, data);
            }
        } else {
            InputStream in = source.openTile(key);
            if (in == null) {
                return null;
            }
            try {
                data = readAll(in);
            } finally {
                in.close();
            }
        }
        // Undecodable data gives a null bitmap, and so a null result.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bitmap != null ? new BitmapDrawable(layer.context.getResources(), bitmap) : null;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // read gives -1 at the end; only the bytes actually read are copied.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
