/*
 * Reads tiles straight from the downloaded archive, whose absolute path also serves as the source
 * id; these tiles are never downloaded, so getTileUrl always returns null.
 */
package app.map.render.core.tiles.source;

import android.content.Context;

import app.map.render.core.model.TileKey;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Tiles of a downloaded archive "name.zip" in the app's tiles folder, stored as zoom/x/y.png.
 */
public class ZipTileSource extends TileSource {
    public final File archive;
    public ZipFile zipFile;

    public ZipTileSource(Context context, int tileSize, String name) {
        // The zoom range is fixed at 0 to 22, whatever the archive holds.
        super(new File(context.getExternalFilesDir("tiles"), name + ".zip").getAbsolutePath(), 0, 22, tileSize);
        this.archive = new File(sourceId);
    }

    @Override
    public String getOfflinePath() {
        return archive.getAbsolutePath();
    }

    @Override
    public synchronized InputStream openTile(TileKey key) throws IOException {
        if (!archive.exists()) {
            // Before the download, a tile is simply missing rather than an error.
            return null;
        }
        // The archive is opened on the first tile and kept open; synchronized, so two threads
        // never both open it.
        if (zipFile == null) {
            zipFile = new ZipFile(archive);
        }
        ZipEntry entry = zipFile.getEntry(tilePath(key));
        return entry != null ? zipFile.getInputStream(entry) : null;
    }

    @Override
    public String getTileUrl(TileKey key) {
        return null;
    }
}
