package app.map.render.core.tiles.source;

// SKELETON
public class ParamTileSource {
}
