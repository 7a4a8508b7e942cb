package app.startup.tasks;

import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;
import app.ticketing.Feature;
import app.ticketing.TicketService;
import app.util.ServiceLocator;

public class ServiceInitTask extends StartupTask  {
    public ServiceInitTask(TaskCallback callback) {
        super(TaskType.HIGH, callback);
    }

    @Override
    public void run() {
        // A connector is created only for Feature.LIB ticketing; the task completes either way.
        if (ServiceLocator.isTicketingSystem(Feature.LIB)) {
            getActivity();
            TicketService service = ServiceLocator.createTicketingConnector(TicketService.class);
        }
        complete();
    }
}
