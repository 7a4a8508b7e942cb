package app.map.projection;

// SKELETON
public class MapViewHolder {
}
