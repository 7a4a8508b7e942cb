package app.pushservice.request;

// SKELETON
public interface ConnectionLoader {
}
