package app.map.render.core.tiles.cache;

// SKELETON
public class TileCache {
}
