/*
 * Shows the items of one RssChannel as NewsItemSummaryView rows, each bound to a NewsItemModel
 * built from the item at that index, and reuses created rows from the inherited cache.
 */
package app.news.adapter;

import android.content.Context;
import android.view.View;

import app.news.channel.NewsItemModel;
import app.rss.storage.RssChannel;
import app.rss.storage.RssItem;

import de.talnolor.ui.news.view.NewsItemSummaryView;

public class NewsItemAdapter extends ViewCacheAdapter<RssChannel> {

    public final Context context;

    public NewsItemAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null channel yields zero rows, so setData then allocates an empty view cache.
        if (data == null) {
            return 0;
        }

        return data.itemCount();
    }

    @Override
    public View createView(int itemIndex) {
        RssItem rssItem = data.items.elementAt(itemIndex);
        NewsItemSummaryView view = new NewsItemSummaryView(context);
        NewsItemModel.bind(view, new NewsItemModel(context, rssItem));
        return view;
    }
}
