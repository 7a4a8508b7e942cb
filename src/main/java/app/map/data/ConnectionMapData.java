package app.map.data;

// SKELETON
public class ConnectionMapData {
}
