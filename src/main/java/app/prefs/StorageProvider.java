package app.prefs;

import app.storage.Storage;

/**
 * Opens the named storage of the app's stores.
 */
public final class StorageProvider {
    private StorageProvider() {
    }

    public static Storage newStore(String name) {
        return app.util.AppUtils.getProfileByName(name);
    }
}
