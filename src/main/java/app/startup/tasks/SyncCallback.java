package app.startup.tasks;

import app.news.channel.NewsActions;
import app.rss.storage.RssItem;

/**
 * Receives the result of the news sync at startup: the first unread item of a channel with push
 * enabled, or null when there is none.
 */
public interface SyncCallback extends NewsActions.Callback {
    void onResult(RssItem rssItem);
}
