/*
 * Shows the "what's new" dialog once per configured what's-new id, if the feature is enabled and a
 * URL is set. The shown id is kept in the "firststart" profile, and a fresh install only records
 * the current id, so the dialog first appears for a later id. The task completes at once when
 * nothing is shown, otherwise when the dialog is dismissed.
 */
package app.startup.tasks;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import app.common.AppUtils;
import app.core.AppConfig;
import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;
import app.storage.SharedPrefsStorage;
import app.storage.Storage;
import app.dialog.WhatsNewDialogBuilder;

import de.talnolor.tracking.Webbug;


public class WhatsNewTask extends StartupTask
{

    public final boolean firstStart;

    public WhatsNewTask(TaskCallback callback, boolean firstStart)
    {
        super(TaskType.WHATS_NEW, callback);
        this.firstStart = firstStart;
    }

    @Override
    public void run()
    {
        final Activity activity = getActivity();
        boolean show = false;
        if (activity != null && AppConfig.instance.getBoolean("WHATS_NEW_ENABLED", false)
                && !TextUtils.isEmpty(AppConfig.instance.getWhatsNewUrl()))
        {
            final Storage storage = app.util.AppUtils.getProfileByName("firststart");
            SharedPrefsStorage prefsStorage = (SharedPrefsStorage) storage;
            // First start: the current id is recorded without showing, so new users see only later
            // changes.
            if (firstStart)
            {
                prefsStorage.preferences.edit().putString("whatsNewShown", AppConfig.instance.getWhatsNewId()).apply();
                show = false;
            }
            else
            {
                if (!prefsStorage.preferences.contains("whatsNewShown"))
                {
                    show = true;
                }
                else
                {
                    // Example: stored "5" with current "6" shows the dialog and stores "6"; stored
                    // "6" shows nothing.
                    show = !prefsStorage.preferences.getString("whatsNewShown", null)
                            .equals(AppConfig.instance.getWhatsNewId());
                }
                if (show)
                {
                    // Stored before showing, so the dialog appears once per id even if the app
                    // closes while it is open.
                    prefsStorage.preferences.edit().putString("whatsNewShown", AppConfig.instance.getWhatsNewId()).apply();
                }
            }
        }

        if (show)
        {
            AppUtils.runOnMainThread(() -> showWhatsNewDialog(activity));
        }
        else
        {
            complete();
        }
    }

    /**
     * Runs on the main thread; dismissing the dialog completes the task.
     */
    public void showWhatsNewDialog(Activity activity)
    {
        WhatsNewDialogBuilder whatsNewDialogBuilder = new WhatsNewDialogBuilder(activity);
        DialogInterface.OnDismissListener listener = (dialog) -> complete();
        whatsNewDialogBuilder.dialog.setOnDismissListener(listener);
        Webbug.trackScreen(activity, "whatsnew");
        whatsNewDialogBuilder.dialog.show();
    }
}
