package app.core;

/**
 * The app's settings as held by the running activity; persist writes their current values to
 * storage.
 */
public interface ResultRegistry {

    void persist();
}
