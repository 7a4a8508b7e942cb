/*
 * At app start, optionally clears stored request input and refreshes the current location, all
 * driven by configuration, then completes synchronously. Each reset passes a singleton action to
 * the matching store's modify. Both reset flags default to false, so nothing is cleared unless
 * configured.
 */
package app.startup.tasks;

import app.connection.ConnectionRequestStore;
import app.core.data.request.stationtable.StationTableRequestStore;
import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;

import de.talnolor.app.MainConfig;

public final class ConnectionInitTask extends StartupTask {

    public ConnectionInitTask(TaskCallback callback) {
        super(TaskType.NORMAL, callback);
    }

    @Override
    public void run() {
        if (MainConfig.instance.getBoolean("CONN_REQUEST_RESET_INPUT_APP_START", false)) {
            ConnectionRequestStore.INSTANCE.modify(ResetConnectionInputAction.INSTANCE);
        }
        if (MainConfig.instance.getBoolean("STATIONTABLE_REQUEST_RESET_INPUT_APP_START", false)) {
            StationTableRequestStore.INSTANCE.modify(ResetStationTableInputAction.INSTANCE);
        }

        // The location is requested only in APP_START mode and only when an activity is available;
        // otherwise this step is skipped, but the task still completes.
        if (MainConfig.instance.getRequestInitCurrentPosMode() == MainConfig.RequestInitCurrentPosMode.APP_START) {
            androidx.appcompat.app.AppCompatActivity it = getActivity();
            if (it != null) {
                ConnectionRequestStore.updateLocation(it);
            }
        }
        complete();
    }
}
