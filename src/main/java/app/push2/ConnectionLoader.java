package app.push2;

// SKELETON
public interface ConnectionLoader {
}
