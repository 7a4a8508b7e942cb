package app.map.render.core.model;

// SKELETON
public class TileKey {
}
