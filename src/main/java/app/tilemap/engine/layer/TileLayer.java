package app.tilemap.engine.layer;

// SKELETON
public class TileLayer {
}
