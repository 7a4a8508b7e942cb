/*
 * Holds the stored RSS channel list for a screen. The constructor starts a background task that
 * posts the store's full channel list into the inherited result, and the count is that list's
 * size, or zero before the post.
 */
package app.news.channel;

import app.common.ThreadPool;
import app.rss.storage.ChannelListFetcher;
import app.rss.storage.RssChannel;

import java.util.List;

public class ChannelListViewModel extends LoadingViewModel<List<RssChannel>> {
    public ChannelListViewModel(ChannelListFetcher fetcher) {
        super(fetcher);
        Runnable imageLoader = () -> loadChannels(fetcher);
        ThreadPool.executor.execute(imageLoader);
    }

    @Override
    public int getCount() {
        return result.getValue() != null ? result.getValue().size() : 0;
    }

    public void loadChannels(ChannelListFetcher fetcher) {
        result.postValue(fetcher.store.loadAllChannels());
    }
}
