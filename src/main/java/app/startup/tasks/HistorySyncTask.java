/*
 * Decides at startup whether a location history sync is needed and, if so, shows a dialog whose
 * appearance starts the sync. run() first creates syncListener and only then posts
 * showHistoryUpdateDialog to the main thread. The dialog's show listener calls
 * syncListener.start(), so the dialog must not be shown before run() has set it. The created
 * dialog is kept in the dialog field, where DismissDialogRunnable reads it to close it.
 */
package app.startup.tasks;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.common.AppUtils;
import app.core.AppConfig;
import app.history.HistorySync;
import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;
import app.storage.Storage;

import de.talnolor.common.R;

public class HistorySyncTask extends StartupTask implements HistorySync.HistorySyncListener {

    public final boolean forceSync;
    public Storage historyPrefs;
    public HistorySync syncListener;
    public AlertDialog dialog;

    public HistorySyncTask(final TaskCallback callback, boolean forceSync) {
        super(TaskType.LOCATION_HISTORY_SYNC, callback);
        this.forceSync = forceSync;
        this.historyPrefs = app.util.AppUtils.getProfileByName("historysync");
    }

    public void showHistoryUpdateDialog() {
        Activity context = getActivity();
        if (context == null) {
            return;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(context.getString(R.string.haf_history_update_title));
        dialogBuilder.setMessage(context.getString(R.string.haf_history_update_text));
        dialogBuilder.setNeutralButton(R.string.haf_cancel, DismissClickListener.INSTANCE);
        dialogBuilder.setOnDismissListener(new DismissListener(this));

        dialog = dialogBuilder.create();
        dialog.setOnShowListener(dialogInterface -> syncListener.start());
        dialog.show();
    }

    @Override
    public void run() {
        AppCompatActivity activity = getActivity();
        if (activity == null) {
            complete();
            return;
        }

        boolean triggerSync = false;

        // An app-update ID of 0, also the default when unset, skips this check. Otherwise a sync
        // is due while the stored "updateid" (0 when missing) is lower; for example, config 5 and
        // stored 4 trigger it.
        int currentUpdateId = AppConfig.instance.preferences.getInt("HISTORY_SYNC_APP_UPDATE_ID", 0);
        if (currentUpdateId > 0) {
            String historySyncedUpdateId = historyPrefs.contains("updateid") ? historyPrefs.getString("updateid") : null;
            int syncedUpdateId = historySyncedUpdateId != null ? Integer.parseInt(historySyncedUpdateId) : 0;
            if (syncedUpdateId < AppConfig.instance.preferences.getInt("HISTORY_SYNC_APP_UPDATE_ID", 0)) {
                triggerSync = true;
            }
        }

        if (!triggerSync) {
            double hciVerNum = AppUtils.getHciVersionNumber();
            double hciVerNumHistory;
            // With forceSync the stored version is replaced by the current one, so no transition
            // can be detected and the current version is written back.
            if (forceSync) {
                hciVerNumHistory = hciVerNum;
            } else {
                String storedVersion = historyPrefs.getString("hci_version");
                // A missing stored version counts as 1.35, so a first run on version 1.37 or
                // higher triggers the sync.
                hciVerNumHistory = storedVersion != null ? Double.parseDouble(storedVersion) : 1.35;
            }
            boolean transitionToHCI1_37 = (hciVerNumHistory < 1.37) && (hciVerNum >= 1.37);
            // The stored version is updated only when no transition is found; for example, stored
            // 1.36 with current 1.37 leaves "hci_version" at 1.36.
            if (!transitionToHCI1_37) {
                historyPrefs.putString("hci_version", Double.toString(AppUtils.getHciVersionNumber()));
            }
            triggerSync |= transitionToHCI1_37;
        }

        if (triggerSync) {
            // The sync needs the network; offline, the task completes and stores nothing, so the
            // same checks give the same result next time.
            if (AppUtils.isNetworkConnected(activity)) {
                syncListener = new HistorySync(activity, this);
                AppUtils.runOnMainThread(new Runnable() {
                    public void run() {
                        showHistoryUpdateDialog();
                    }
                });
            } else {
                // complete the task if there is no internet connection
                complete();
            }
        } else {
            complete();
        }
    }
}
