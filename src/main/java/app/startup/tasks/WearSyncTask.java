/*
 * Does nothing without wear support. Otherwise it registers a WearDevice under "wear_device" when
 * an activity exists, and reports completion before doing the one-time favorite sync.
 */
package app.startup.tasks;

import androidx.appcompat.app.AppCompatActivity;

import app.common.AppUtils;
import app.core.AppConfig;
import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;
import app.storage.SharedPrefsStorage;
import app.storage.Storage;
import app.wear.LocationSync;
import app.wear.WearDevice;
import app.wear.WearRegistry;

/**
 * Registers the wear device if available and starts the initial favorite sync.
 */
public class WearSyncTask extends StartupTask {
    public WearSyncTask(TaskCallback callback) {
        super(TaskType.NORMAL, callback);
    }

    @Override
    public void run() {
        if (!AppUtils.hasWear()) {
            complete();
            return;
        }
        AppCompatActivity activity = getActivity();
        if (activity != null) {
            WearRegistry.forComponent(activity).register("wear_device", new WearDevice(null));
        }
        // Completion comes before the sync check, so the rest of run() happens after the task has
        // reported done.
        complete();

        final Storage firstStartPrefs = app.util.AppUtils.getProfileByName("firststart");
        // The sync also needs isRalneVikEnabled. "initial_favorite_sync" is written after
        // LocationSync.start(), and its presence alone skips the sync on later runs.
        if (AppConfig.instance.isRalneVikEnabled() && AppUtils.hasWear()) {
            SharedPrefsStorage firstStartStorage = (SharedPrefsStorage) firstStartPrefs;
            if (!firstStartStorage.preferences.contains("initial_favorite_sync")) {
                LocationSync.start();
                firstStartStorage.preferences.edit().putString("initial_favorite_sync", "true").apply();
            }
        }
    }
}
