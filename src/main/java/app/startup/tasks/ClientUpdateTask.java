/*
 * Checks the client version state at startup and, when it is not OK, shows an error dialog. In
 * that case the task completes only when a dialog button is clicked; otherwise it completes at
 * once.
 */
package app.startup.tasks;

import android.content.DialogInterface;

import app.util.AppUtils;
import app.client.VersionInfo;
import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;

import app.hci.util.HciUtils;

public class ClientUpdateTask extends StartupTask {

    public ClientUpdateTask(TaskCallback callback) {
        super(TaskType.CLIENTUPDATE, callback);
    }

    @Override
    public void run() {
        androidx.appcompat.app.AppCompatActivity componentHolder = getActivity();

        // Without an activity there is nothing to show a dialog on, so the step completes right
        // away.
        if (componentHolder == null) {
            complete();
            return;
        }

        if (HciUtils.loadClientInfo(componentHolder).versionState != VersionInfo.VersionState.OK) {
            AppUtils.showErrorDialog(componentHolder, VersionInfo.VersionState.ANNOTATED, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Completion is deferred to the click, so the task stays unfinished while the
                    // dialog is open.
                    complete();
                }
            });
        } else {
            complete();
        }
    }
}
