/*
 * Sync step that scans the stored channels with push enabled and reports the first unread item it
 * finds. The callback must be a SyncCallback at run time, because it is cast before use.
 */
package app.news.channel;

import app.core.AppComponents;
import app.rss.storage.RssChannel;
import app.rss.storage.RssItem;
import app.rss.storage.RssStore;
import app.startup.tasks.SyncCallback;

import de.talnolor.data.rss.RssSyncService;

public final class SubscriptionSyncTask extends RssSyncService.SyncTask {
    public final AppComponents app;
    public final NewsActions.Callback callback;

    public SubscriptionSyncTask(boolean isManual, AppComponents app, NewsActions.Callback callback) {
        super(isManual);
        this.app = app;
        this.callback = callback;
    }

    /**
     * Reports the first unread item of a channel with push enabled, or null if there is none.
     */
    @Override
    public void sync() {
        // found stops both loops after the first unread item. Each sync therefore makes exactly
        // one onResult call, with that item or with null.
        boolean found = false;
        // Channels are visited in the order the store returns them, so the first qualifying
        // channel wins.
        for (RssChannel channel : new RssStore(app.getContext()).loadAllChannels()) {
            if (found) {
                break;
            }
            if (!channel.pushEnabled) {
                continue;
            }
            for (int i = 0; !found && i < channel.getItemCount(); i++) {
                if (!channel.getItem(i).isRead()) {
                    RssItem item = channel.getItem(i);
                    ((SyncCallback) callback).onResult(item);
                    found = true;
                }
            }
        }
        if (!found) {
            ((SyncCallback) callback).onResult(null);
        }
    }
}
