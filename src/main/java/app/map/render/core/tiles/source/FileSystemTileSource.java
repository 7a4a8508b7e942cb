package app.map.render.core.tiles.source;

import android.content.Context;

import app.map.render.core.model.TileKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tiles kept as files zoom/x/y.png in the folder "name" of the app's tiles folder; missing tiles
 * are downloaded from the base address (same path) and stored there.
 */
public class FileSystemTileSource extends TileSource {
    public final File directory;
    public final String baseUrl;

    public FileSystemTileSource(Context context, int minZoom, int maxZoom, int tileSize, String name, String baseUrl) {
        super(new File(context.getExternalFilesDir("tiles"), name).getAbsolutePath(), minZoom, maxZoom, tileSize);
        this.directory = new File(sourceId);
        this.baseUrl = baseUrl;
    }

    @Override
    public String getOfflinePath() {
        return directory.getAbsolutePath();
    }

    @Override
    public InputStream openTile(TileKey key) throws IOException {
        File file = new File(directory, tilePath(key));
        return file.exists() ? new FileInputStream(file) : null;
    }

    @Override
    public String getTileUrl(TileKey key) {
        return baseUrl != null ? baseUrl + "/" + tilePath(key) : null;
    }

    /**
     * Keeps a downloaded tile for later.
     */
    public void saveTile(TileKey key, byte[] data) throws IOException {
        File file = new File(directory, tilePath(key));
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
