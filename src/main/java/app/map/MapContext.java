package app.map;

// SKELETON
public class MapContext {
}
