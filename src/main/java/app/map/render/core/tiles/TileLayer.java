package app.map.render.core.tiles;

// SKELETON
public class TileLayer {
}
