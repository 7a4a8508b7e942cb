/*
 * Sets up the EOS ticketing connector when EOS is the configured system and the user must still
 * pick a backend. The selection dialog is started on the main thread. When it is shown, completion
 * waits for its callback, which first initialises the connector.
 */
package app.startup.tasks;

import android.app.Activity;

import app.util.AppUtils;
import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;
import app.ticketing.TicketingSystem;

import de.talnolor.ticketing.TicketEosConnector;

/*
 * Task to set up an eos ticketing connector, if available.
 */
public class TicketEosTask extends StartupTask {

    public TicketEosTask(TaskCallback callback) {
        super(TaskType.LOW, callback);
    }

    @Override
    public void run() {
        if (!AppUtils.isTicketingSystem(TicketingSystem.EOS)) {
            complete();
            return;
        }

        final TicketEosConnector connector = AppUtils.createTicketingConnector(TicketEosConnector.class);
        final Activity activity = getActivity();

        // Every other case, including no connector or no activity, completes at once.
        if (connector != null && activity != null && (connector.hasFeatureBackendSelectableByUser(activity) && connector.isBackendSelectionRequired(activity))) {
            app.common.AppUtils.runOnMainThread(() -> {
                // A false return means no dialog was shown, so the task completes without
                // initialising the connector.
                if (!connector.showBackendSelectionDialog(activity, false, dialog -> {
                    AppUtils.initEosConnector(activity, connector);
                    complete();
                })) {
                    complete();
                }
            });

        } else {
            complete();
        }

    }
}
