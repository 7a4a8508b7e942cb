package app.startup.tasks;

/**
 * Runnable to dismiss the dialog of the {@link HistorySyncTask} task.
 */
public class DismissDialogRunnable implements Runnable {

    public final HistorySyncTask historySyncTask;

    public DismissDialogRunnable(final HistorySyncTask task) {
        historySyncTask = task;
    }

    @Override
    public void run() {
        // dialog stays null until showHistoryUpdateDialog creates it.
        if (historySyncTask.dialog != null) {
            historySyncTask.dialog.dismiss();
        }
    }

}
