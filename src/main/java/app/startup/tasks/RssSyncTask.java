/*
 * Completes immediately, then starts a news subscription sync and a channel list fetch when the
 * activity provides AppComponents. A sync result carrying an item is shown through
 * RssResultDialogRunnable on the main thread; a null result shows nothing.
 */
package app.startup.tasks;

import app.rss.storage.ChannelListFetcher;
import app.rss.storage.RssItem;
import app.news.channel.NewsActions;
import app.news.channel.SubscriptionSyncTask;
import app.core.AppComponents;
import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;
import app.common.AppUtils;

public class RssSyncTask extends StartupTask {

    public RssSyncTask(TaskCallback callback) {
        super(TaskType.RSS_SYNC, callback);
    }

    @Override
    public void run() {

        complete();

        androidx.appcompat.app.AppCompatActivity componentHolder = getActivity();

        // instanceof is false for null, so a missing activity also returns here.
        if (!(componentHolder instanceof AppComponents)) {
            return;
        }

        AppComponents validComponentHolder = (AppComponents) componentHolder;
        SyncCallback callback = new SyncCallback() {
            @Override
            public void onResult(RssItem rssItem) {
                if (rssItem != null) {
                    AppUtils.runOnMainThread(new RssResultDialogRunnable(RssSyncTask.this, rssItem));
                }
            }
        };
        NewsActions.createInstance(validComponentHolder);
        new SubscriptionSyncTask(true, validComponentHolder, callback).execute(validComponentHolder.getContext());

        // If the channel list fetch did not start, the callback receives null, which shows no
        // dialog.
        boolean started = new ChannelListFetcher(validComponentHolder.getContext()).fetch(null);
        if (!started) {
            callback.onResult(null);
        }
    }
}
