package app.tilemap.engine.layer.source;

// SKELETON
public class FileSystemTileSource {
}
