/*
 * Holds one channel that is already available, set synchronously so a later load() hands it to the
 * fetcher. Its count is the channel's item count, or zero without a channel.
 */
package app.news.channel;

import app.rss.storage.ChannelFetcher;
import app.rss.storage.RssChannel;

public class SingleChannelViewModel extends LoadingViewModel<RssChannel> {
    public SingleChannelViewModel(ChannelFetcher fetcher, RssChannel channel) {
        super(fetcher);
        result.setValue(channel);
    }

    @Override
    public int getCount() {
        return result.getValue() != null ? result.getValue().getItemCount() : 0;
    }
}
