/*
 * Wraps one RSS channel for a list row. It exposes the subscription state as LiveData, with a
 * title and a description string derived from it, plus an icon and a name. The constructor wires
 * the derived values and then posts the initial state from the subscription id; refreshSubscribed
 * repeats that post later. saveIcon stores a drawable as PNG bytes in the channel image and
 * persists it.
 */
package app.news.channel;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.lifecycle.LiveData;

import app.common.BitmapUtils;
import app.rss.storage.RssChannel;
import app.rss.storage.RssImage;
import app.rss.storage.RssStore;

import de.talnolor.common.R;

import androidx.lifecycle.MutableLiveData;

public class NewsChannelItem {
    public RssChannel channel;
    public final Context context;
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public MutableLiveData<Boolean> subscribed = new MutableLiveData<>();
    public boolean pending = false;
    public LiveData<String> title;
    public LiveData<String> description;

    public NewsChannelItem(Context c, RssChannel channel) {
        context = c;
        this.channel = channel;
        // A null subscribed value, as before the first post arrives, counts as not subscribed.
        title = androidx.lifecycle.Transformations.map(subscribed, sub -> context.getString(sub != null && sub ? R.string.haf_descr_news_channel_alarm_on : R.string.haf_descr_news_channel_alarm_off));
        description = androidx.lifecycle.Transformations.map(subscribed, sub -> buildDescription(c, sub));

        refreshSubscribed();
    }

    public Drawable getIcon() {
        RssImage image = channel.image;
        // Falls back to the inactive RSS menu drawable when no image bytes are stored;
        // channel.image must not be null.
        return image.data != null
                ? image.toDrawable()
                : androidx.core.content.ContextCompat.getDrawable(context, de.talnolor.android.R.drawable.haf_menu_rss_inactive);
    }

    public String getName() {
        RssImage image = channel.image;
        // Returns null when image bytes exist; otherwise returns the image title, falling back to
        // its URL.
        return image.data != null ? null : image.title != null ? image.title : image.url;
    }

    public void saveIcon(Drawable drawable) {
        if (drawable != null) {
            channel.getImage().setData(BitmapUtils.drawableToPngBytes(drawable));
            // A new store is created for each save, and the image is keyed by the channel id.
            new RssStore(context).saveChannelImage(channel.getImage(), channel.getId());
        }
    }

    /**
     * Fills four format arguments. Example: a channel without new messages and with subscribed
     * null gets empty strings for the last two.
     */
    public String buildDescription(Context c, Boolean subscribed) {
        return c.getString(
                R.string.haf_descr_news_channel_description,
                channel.name,
                channel.description,
                channel.hasNewMessages ? c.getString(de.talnolor.android.R.string.haf_descr_push_new_messages_available) : "",
                subscribed != null && subscribed ? c.getString(R.string.haf_descr_news_subscribed) : ""
        );
    }

    public void refreshSubscribed() {
        // postValue works from any thread, but observers see the value only after the main thread
        // handles it.
        subscribed.postValue(channel.getSubscriptionId().length() > 0);
    }
}
