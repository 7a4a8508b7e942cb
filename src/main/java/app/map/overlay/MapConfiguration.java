package app.map.overlay;

// SKELETON
public class MapConfiguration {
}
