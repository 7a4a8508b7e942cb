package app.map.data.loader;

// SKELETON
public class LocationsListener {
}
