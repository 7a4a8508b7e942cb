package app.map.overlay2;

// SKELETON
public interface MapRegistration {
}
