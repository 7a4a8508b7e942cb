/*
 * High-priority startup task that, when the configured ticketing system is TicketingSystem.LIB,
 * has AppUtils create a TicketService connector, then completes without naming a follow-up task.
 */
package app.startup.tasks;

import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;
import app.ticketing.TicketingSystem;
import app.ticketing.TicketService;
import app.util.AppUtils;

public class ServiceInitTask extends StartupTask  {
    public ServiceInitTask(TaskCallback callback) {
        super(TaskType.HIGH, callback);
    }

    @Override
    public void run() {
        // A connector is created only for TicketingSystem.LIB ticketing; the task completes either way.
        if (AppUtils.isTicketingSystem(TicketingSystem.LIB)) {
            getActivity();
            TicketService service = AppUtils.createTicketingConnector(TicketService.class);
        }
        complete();
    }
}
