package app.map.render.core.tiles.provider;

// SKELETON
public class TileTask {
}
