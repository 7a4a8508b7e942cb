/*
 * Shows a news item dialog for a synced RSS item and completes the task when the dialog is
 * dismissed. If the activity is gone or finishing, it completes right away instead.
 */
package app.startup.tasks;

import android.app.Activity;
import android.content.DialogInterface;

import app.rss.storage.RssItem;
import app.news.ui.NewsItemDialogFragment;

public class RssResultDialogRunnable implements Runnable {

    public final RssSyncTask task;
    public final RssItem result;

    public RssResultDialogRunnable(RssSyncTask task, RssItem result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        final Activity activity = task.getActivity();
        if (activity == null || activity.isFinishing()) {
            task.complete();
            return;
        }

        NewsItemDialogFragment.showNewsItemDialog(activity, result, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                task.complete();
            }
        });

    }
}
