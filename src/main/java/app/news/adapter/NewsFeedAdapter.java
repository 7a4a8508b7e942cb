/*
 * Builds one NewsFeedView for each RssChannel in a channel list. Each view gets a NewsChannelItem
 * wrapper and the lifecycle owner it observes with. ViewCacheAdapter's cached getView calls
 * createView only the first time an index is requested.
 */
package app.news.adapter;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import app.news.channel.NewsChannelItem;
import app.rss.storage.RssChannel;

import de.talnolor.ui.news.view.NewsFeedView;

import java.util.List;

public class NewsFeedAdapter extends ViewCacheAdapter<List<RssChannel>> {

    public final Context context;
    public final LifecycleOwner owner;

    public NewsFeedAdapter(Context context, LifecycleOwner owner) {
        this.context = context;
        this.owner = owner;
    }

    @Override
    public int getCount() {
        // Before setData has been called the list is null, so the adapter reports no rows.
        if (data == null) {
            return 0;
        }

        return data.size();
    }

    @Override
    public View createView(int itemIndex) {
        RssChannel channel = data.get(itemIndex);
        NewsFeedView view = new NewsFeedView(context);
        view.setViewModel(owner, new NewsChannelItem(context, channel));
        return view;
    }
}
