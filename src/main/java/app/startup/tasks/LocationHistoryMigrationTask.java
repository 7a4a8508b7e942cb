/*
 * Moves location history from the older "favoritenloc" storage into the cached LocationHistory
 * store, but only when asked and when that store type is in use. It then always hands on to a
 * HistorySyncTask, with showDialog passed as its forceSync flag. Old keys are copied in as entries
 * with empty values, the old storage is reset, and the cache is saved, in that order.
 */
package app.startup.tasks;

import app.common.AppUtils;
import app.data.location.BaseStore;
import app.data.location.CacheRegistry;
import app.data.location.History;
import app.data.location.LocationHistory;
import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;
import app.storage.SharedPrefsStorage;
import app.storage.Storage;
import app.wear.LocationSync;

import de.talnolor.app.MainConfig;

import java.util.HashSet;

public class LocationHistoryMigrationTask extends StartupTask {
    public final boolean showDialog;
    public final boolean migrateHistory;

    public LocationHistoryMigrationTask(final TaskCallback callback, final boolean showDialog, final boolean migrateHistory) {
        super(TaskType.HISTORY_MIGRATION, callback);
        this.showDialog = showDialog;
        this.migrateHistory = migrateHistory;
    }

    @Override
    public void run() {
        if (migrateHistory) {
            History cacheStore = CacheRegistry.getInstance();
            BaseStore store = cacheStore.cacheStore;
            if (store instanceof LocationHistory) {
                LocationHistory history = (LocationHistory) store;
                Storage favoritesStorage = app.util.AppUtils.getProfileByName("favoritenloc");
                // Keys are copied only into an empty history; a non-empty history keeps its
                // entries, and the old keys are then dropped by the reset below.
                if (history.entries.size() == 0) {
                    for (String key : (HashSet<String>) ((SharedPrefsStorage) favoritesStorage).keys()) {
                        history.entries.put(key, "");
                    }
                }

                final Storage firstStartPrefs = app.util.AppUtils.getProfileByName("firststart");
                String configVersion = MainConfig.instance2.preferences.getString("LOCATION_HISTORY_VERSION", "1");
                SharedPrefsStorage firstStartStorage = (SharedPrefsStorage) firstStartPrefs;
                // With a wear device present, a change of LOCATION_HISTORY_VERSION (default "1")
                // against the stored data version records the new value and starts a location
                // sync, once per version.
                if ((!firstStartStorage.preferences.contains("LOC_HISTORY_DATA_VERSION")
                        || !firstStartStorage.preferences.getString("LOC_HISTORY_DATA_VERSION", null).equals(configVersion))
                        && AppUtils.hasWear()) {
                    firstStartStorage.preferences.edit().putString("LOC_HISTORY_DATA_VERSION", configVersion).apply();
                    LocationSync.start();
                }

                // Now delete old history
                ((SharedPrefsStorage) favoritesStorage).reset();

                cacheStore.save();
            }
        }
        complete(new HistorySyncTask(null, showDialog));
    }
}
