/*
 * Decides at startup whether to ask the user about crash reporting. The crash reporting helper is
 * created by reflection and stays null if that fails. When the helper is unlocked, or report-only
 * mode is set, a dialog is posted to the main thread and completes the task itself. Otherwise the
 * saved setting is applied and the task completes here.
 */
package app.startup.tasks;

import app.callback.PanelStateListener;
import app.core.HomeSettings;
import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;
import app.common.AppUtils;

public class CrashlyticsTask extends StartupTask {

    public final boolean reportOnly;
    public PanelStateListener crashlyticsUtils;

    public CrashlyticsTask(TaskCallback callback, boolean reportOnly) {
        super(TaskType.CRASHLYTICS, callback);
        this.reportOnly = reportOnly;
        // Any exception from the class lookup or instantiation leaves the helper null, and the
        // task then just completes.
        PanelStateListener updateListener = null;
        try {
            updateListener = (PanelStateListener) Class.forName("de.talnolor.crashlytics.CrashlyticsUtils").newInstance();
        } catch (Exception e) {
            // class not available
        }
        crashlyticsUtils = updateListener;
    }

    @Override
    public void run() {
        androidx.appcompat.app.AppCompatActivity activity = getActivity();

        if (activity == null) {
            complete();
            return;
        }

        // In report-only mode the dialog appears even after an earlier dialog has locked the
        // helper.
        if (crashlyticsUtils != null && (reportOnly || !crashlyticsUtils.isLocked())) {
            AppUtils.runOnMainThread(new CrashlogsDialogRunnable(this, activity));
            // The dialog completes the task when it is dismissed.
            return;
        } else {
            if (crashlyticsUtils != null) {
                // When no dialog is shown, the stored home setting decides the reporting state.
                crashlyticsUtils.applyState(activity, HomeSettings.getInstance().isCrashlyticsEnabled());
            }
        }

        // Without a dialog it completes right away.
        complete();
    }
}
