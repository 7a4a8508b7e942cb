/*
 * Base of a startup task: run does the work, and complete reports to callback once, with any sub
 * tasks. Ordering by TaskType declaration order sets the priority in the coordinator's queue.
 */
package c.a.n.startup;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

public abstract class StartupTask implements Runnable, Comparable {

    public final TaskType type;
    public TaskCallback callback;
    public boolean completed;
    public WeakReference<AppCompatActivity> activityRef;

    public StartupTask(TaskType type, TaskCallback callback) {
        this.type = type;
        this.callback = callback;
    }

    public AppCompatActivity getActivity() {
        // activityRef is assigned only in StartupCoordinator.runNext, so calling this earlier
        // throws NullPointerException.
        return activityRef.get();
    }

    public synchronized void complete(StartupTask... sub) {
        // Thread.interrupted also clears the flag; an interrupted, unattached or already completed
        // task dispatches nothing.
        if (Thread.interrupted() || callback == null || completed) {
            if (completed) {
                new Throwable();
            }
            return;
        }
        completed = true;
        callback.dispatch(sub);
    }

    @Override
    public int compareTo(Object that) {
        StartupTask thatTask = (StartupTask) that;

        return type.compareTo(thatTask.type);
    }

}
