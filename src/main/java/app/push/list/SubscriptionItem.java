/*
 * Row for a subscribed RSS channel: the channel title fills the arrival line, its description
 * fills the subtitle, and a companion NewsChannelItem built from the same channel supplies the
 * icon. Unread and message counts set the badge and the accessibility text, and identity follows
 * the channel id.
 */
package app.push.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.talnolor.android.R;
import de.talnolor.ui.view.OnlineImageView;

import app.hci.util.HciUtils;
import app.news.channel.NewsChannelItem;
import app.rss.storage.RssChannel;

import java.util.Objects;

public class SubscriptionItem extends PushItem<RssChannel> {

    @NonNull
    public Context context;
    public NewsChannelItem newsItem;

    public SubscriptionItem(@NonNull Context context, @Nullable RssChannel item) {
        super(item);

        this.context = context;
        // The news item is created once per row and shared by the image getter and the download
        // listener.
        this.newsItem = new NewsChannelItem(context, item);
    }

    @Override
    public Drawable getImage() {
        return newsItem.getIcon();
    }

    @Nullable
    @Override
    public String getImageUrl() {
        return newsItem.getName();
    }

    @Nullable
    @Override
    public OnlineImageView.DownloadCompleteListener getImageListener() {
        // Each call returns a new reference bound to this row's news item, which receives the
        // downloaded drawable.
        return newsItem::saveIcon;
    }

    @Override
    public String getTitle() {
        // No title, so the holder's title view gets null and the channel title appears in the
        // arrival line.
        return null;
    }

    @Override
    public String getArrival() {
        return data.title;
    }

    @Override
    public String getSubtitle() {
        return data.description;
    }

    @Override
    public CharSequence getFlagText() {
        return null;
    }

    @Override
    public int getFlagVisibility() {
        return View.GONE;
    }

    @Override
    public CharSequence getOptionsText() {
        return null;
    }

    @Override
    public int getOptionsVisibility() {
        return View.GONE;
    }

    @Override
    public int getBadgeBackground() {
        // Example: an unread count of 3 gives the unread badge drawable, while 0 gives resource 0,
        // which removes the badge background.
        return data.getUnreadCount() > 0
                ? R.drawable.haf_ic_push_badge_unread
                : 0;

    }

    @Override
    public boolean hasExtraInfo() {
        // The badge view shows only when there are messages and the channel allows showing their
        // count.
        return data.getMessageCount() > 0 && data.showMessageCount;
    }

    @Override
    public boolean hasMessages() {
        return false;
    }

    @Override
    public String getContentDescription() {
        return HciUtils.buildPushText(context, true, data.getUnreadCount(), data.getMessageCount(),
                null, data.title, getSubtitle());
    }

    @Override
    public boolean isDeletable() {
        return true;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isDetailsEnabled() {
        return true;
    }

    @Override
    public boolean isAlternativesVisible() {
        return false;
    }

    @Override
    public int getRowType() {
        return TYPE_RSS;
    }

    @Override
    public boolean isSameItem(PushItem otherItem) {
        if (otherItem != null && otherItem.data instanceof RssChannel) {
            // Calls equals on this channel's id, so the id must be non-null; a null or non-RSS
            // item never matches.
            return data.id.equals(((RssChannel)otherItem.data).id);
        } else {
            return false;
        }
    }

    @Override
    public boolean hasSameContent(PushItem otherItem) {
        if (!(otherItem.data instanceof RssChannel)) {
            return false;
        } else {
            // Only the badge resource and expansion are compared, so a switch between zero and
            // non-zero unread count, or an expansion toggle, makes the adapter rebind.
            return Objects.equals(this.getBadgeBackground(), otherItem.getBadgeBackground())
                    && this.expanded == otherItem.expanded;
        }
    }
}
