/*
 * Handles the opt-in accept button: saves the current opt-in dialog id as the last confirmed one,
 * dismisses the dialog and completes the task.
 */
package app.startup.tasks;

import android.view.View;

import app.core.AppConfig;
import app.storage.SharedPrefsStorage;
import app.storage.Storage;
import app.util.AppUtils;

import androidx.appcompat.app.AlertDialog;


public class OptInAcceptListener implements View.OnClickListener {

    public final OptInTask task;
    public final AlertDialog dialog;

    public OptInAcceptListener(OptInTask task, AlertDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Storage storage = AppUtils.getProfileByName("DIALOG_ID_STORAGE");
        // Stored as a decimal string, which OptInTask reads back with Integer.parseInt; for
        // example, id 3 becomes "3".
        String confirmedId = new StringBuilder("").append(AppConfig.instance.preferences.getInt("SIMPLE_OPT_IN_DIALOG_ID", 0))
                .toString();
        ((SharedPrefsStorage) storage).preferences.edit().putString("LAST_CONFIRMED_ID", confirmedId).apply();

        dialog.dismiss();

        task.complete();
    }

}
