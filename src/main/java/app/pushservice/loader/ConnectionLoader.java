package app.pushservice.loader;

// SKELETON
public interface ConnectionLoader {
}
