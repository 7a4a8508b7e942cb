package app.map.projection;

// SKELETON
public interface MapProjection {
}
