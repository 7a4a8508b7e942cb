/*
 * Shows the tutorial dialog once per TUTORIAL_ID and completes when the dialog is dismissed. The
 * shown ID is kept under "tutorialShown" in the firststart storage, so a new ID in the config
 * brings the tutorial back.
 */
package app.startup.tasks;

import android.app.Activity;
import android.app.Dialog;

import app.common.AppUtils;
import app.core.AppConfig;
import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;
import app.storage.SharedPrefsStorage;
import app.storage.Storage;
import app.tutorial.TutorialDialog;

public class TutorialTask extends StartupTask {
    public final boolean forceTutorial;

    public TutorialTask(TaskCallback callback, boolean forceTutorial) {
        super(TaskType.TUTORIAL, callback);
        this.forceTutorial = forceTutorial;
    }

    @Override
    public void run() {
        final Activity activity = getActivity();

        Storage firstStartPrefs = app.util.AppUtils.getProfileByName("firststart");
        boolean tutorialEnabled = AppConfig.instance.getBoolean("TUTORIAL_ENABLED", false);
        // forceTutorial only bypasses TUTORIAL_IGNORE_APP_UPDATE; an already stored matching ID
        // still suppresses the tutorial.
        if (!forceTutorial) {
            if (AppConfig.instance.getBoolean("TUTORIAL_IGNORE_APP_UPDATE", false)) {
                tutorialEnabled = false;
            }
        }

        SharedPrefsStorage firstStartStorage = (SharedPrefsStorage) firstStartPrefs;
        // For example, stored "1" and configured "2" keep the tutorial on, while stored and
        // configured both "1" turn it off.
        if (!firstStartStorage.preferences.contains("tutorialShown") || !firstStartStorage.preferences.getString("tutorialShown", null).equals(AppConfig.instance.preferences.getString("TUTORIAL_ID", "1"))) {
            // first start or after app update
        } else {
            tutorialEnabled = false;
        }

        if (tutorialEnabled) {
            String tutorialId = AppConfig.instance.preferences.getString("TUTORIAL_ID", "1");
            // The ID is saved before the dialog is shown, even without an activity, so the
            // tutorial is not offered again for this ID.
            firstStartStorage.preferences.edit().putString("tutorialShown", tutorialId).apply();
        }

        if (tutorialEnabled && activity != null) {
            AppUtils.runOnMainThread(() -> {
                Dialog tutorialView = new TutorialDialog(activity);
                tutorialView.setOnDismissListener(dialogInterface -> complete());
                tutorialView.show();
            });
        } else {
            complete();
        }
    }
}
