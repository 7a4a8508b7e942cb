package app.map.overlay;

/**
 * Map data that brings itself up to date before it is shown again.
 */
public interface Updatable {
    void onUpdate();
}
