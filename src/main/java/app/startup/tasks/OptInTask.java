/*
 * Decides whether to show the opt-in dialog by comparing the configured dialog id with the last
 * confirmed one. The dialog runs on the main thread and its accept button completes the task;
 * otherwise the task completes at once.
 */
package app.startup.tasks;

import app.core.AppConfig;
import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;
import app.storage.SharedPrefsStorage;
import app.util.AppUtils;

public class OptInTask extends StartupTask
{

    public OptInTask(TaskCallback callback)
    {
        super(TaskType.OPT_IN, callback);
    }

    @Override
    public void run()
    {
        int dialogId = AppConfig.instance.preferences.getInt("SIMPLE_OPT_IN_DIALOG_ID", 0);
        SharedPrefsStorage storage = (SharedPrefsStorage) AppUtils.getProfileByName("DIALOG_ID_STORAGE");
        int lastConfirmedId = storage.preferences.contains("LAST_CONFIRMED_ID")
                ? Integer.parseInt(storage.preferences.getString("LAST_CONFIRMED_ID", null))
                : Integer.MIN_VALUE;
        // Example: id 3 with last confirmed 2 shows the dialog, with 3 it is skipped, and id 0
        // never shows it.
        boolean showOptIn = dialogId > 0 && dialogId > lastConfirmedId;

        if (showOptIn)
        {
            app.common.AppUtils.runOnMainThread(new OptInDialogTask(OptInTask.this));
        }
        else
        {
            complete();
        }

    }

}
