package app.map.overlay2;

// SKELETON
public class ResourceNetworkInfo {
}
