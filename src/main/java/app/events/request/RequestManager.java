/*
 * Runs each submitted task on one background thread in submission order, and keeps it in pending
 * from submit until its run ends. cancel calls cancel on each task still listed, and a task whose
 * cancelled flag is set when its turn comes is not run.
 */
package app.events.request;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the submitted tasks on one background thread, in the order submitted. cancel cancels
 * every task not yet finished.
 */
public class RequestManager implements RequestNotifier {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final List<BaseTask> pending = new ArrayList<>();

    @Override
    public void submit(final BaseTask task) {
        synchronized (pending) {
            pending.add(task);
        }
        executor.execute(() -> {
            try {
                if (!task.cancelled) {
                    task.run();
                }
            } finally {
                // The removal sits in finally, so a task that throws still leaves pending.
                synchronized (pending) {
                    pending.remove(task);
                }
            }
        });
    }

    @Override
    public void cancel() {
        List<BaseTask> tasks;
        synchronized (pending) {
            tasks = new ArrayList<>(pending);
        }
        for (BaseTask task : tasks) {
            task.cancel();
        }
    }
}
