/*
 * Asks the review manager for a prompt once per loaded class, and only when an activity exists.
 * The task completes synchronously in every case.
 */
package app.startup.tasks;

import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;
import app.core.review.ReviewManager;

public class SmartReviewTask extends StartupTask {

    /**
     * Set before prompting, so a second run skips even if the first prompt showed nothing.
     */
    public static boolean reviewPrompted;

    public SmartReviewTask(TaskCallback callback) {
        super(TaskType.SMART_REVIEW, callback);
    }

    @Override
    public void run() {
        androidx.appcompat.app.AppCompatActivity componentHolder = getActivity();

        if (componentHolder != null && !reviewPrompted) {
            reviewPrompted = true;

            ReviewManager.getInstance(componentHolder).prompt(1);

            complete();
        } else {
            complete();
        }
    }
}
