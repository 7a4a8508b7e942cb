package app.storage;

/**
 * The names of the storages that hold entries.
 */
public interface StorageIndex {

    Iterable<String> getStorageNames();
}
