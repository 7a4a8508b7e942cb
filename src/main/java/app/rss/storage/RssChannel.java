/*
 * Holds a news feed's details, its items, its image and its subscription and push flags. Getters
 * hand back an empty string, or the name for the title, where a text is missing. Unread counts are
 * worked out by scanning the items on each call rather than stored. mergeFrom carries state from a
 * stored copy over to a freshly loaded one, and recomputes hasUnread at its end.
 */
package app.rss.storage;

import java.util.Vector;

/**
 * A news channel (RSS feed) with its items, its image and its subscription and push state.
 */
public class RssChannel {
    public String name;
    public String url;
    public String id;
    public String title;
    public String link;
    public String description;
    public long pubDate;
    public int listPosition;
    public String pushId;
    public String subscriptionId = "";
    public boolean subscribable;
    public boolean automaticDisplay;
    public boolean hasUnread;
    public boolean hasNewMessages;
    public boolean autoSubscribed;
    public boolean hasSubscribed;
    public boolean pushEnabled;
    public boolean showMessageCount = true;
    public int messageCount;
    public RssImage image = new RssImage();
    /**
     * The list is final, so callers add and remove items rather than swap the list.
     */
    public final Vector<RssItem> items = new Vector<>();

    public RssChannel(String name, String url, String id) {
        this.name = name;
        // the channel's name is its title until its feed names one
        this.title = name;
        this.url = url;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name != null ? name : "";
    }

    public String getTitle() {
        // Never null: a missing title falls back to getName, which itself falls back to the empty
        // string.
        return title != null ? title : getName();
    }

    public String getUrl() {
        return url;
    }

    public String getPushId() {
        return pushId;
    }

    public String getSubscriptionId() {
        return subscriptionId != null ? subscriptionId : "";
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public RssImage getImage() {
        return image;
    }

    public RssItem getItem(int index) {
        return items.elementAt(index);
    }

    public int getItemCount() {
        return items.size();
    }

    public int itemCount() {
        return items.size();
    }

    public int countUnread() {
        // Each call walks all items and counts those without a read date; getUnreadCount gives the
        // same number.
        int unread = 0;
        for (RssItem item : items) {
            if (!item.isRead()) {
                unread++;
            }
        }
        return unread;
    }

    public int getUnreadCount() {
        return countUnread();
    }

    /**
     * The number of push messages the channel received, else its number of items.
     */
    public int getMessageCount() {
        // For example, messageCount 0 with 5 items gives 5, and messageCount 3 gives 3 whatever
        // the item count.
        return messageCount > 0 ? messageCount : items.size();
    }

    /**
     * Takes over what only the stored copy knows: the subscription, push and list state, the
     * loaded image and which items were read.
     */
    public void mergeFrom(RssChannel old) {
        // Without a stored copy the fresh values stay as they are, and hasUnread is not
        // recomputed.
        if (old == null) {
            return;
        }
        subscriptionId = old.subscriptionId;
        // A push id the fresh channel already has wins over the stored one.
        pushId = pushId != null ? pushId : old.pushId;
        listPosition = old.listPosition;
        hasSubscribed = old.hasSubscribed;
        autoSubscribed = old.autoSubscribed;
        pushEnabled = old.pushEnabled;
        // The bytes are reused only for the same image url: fresh "a" without data and stored "a"
        // with bytes copies them; a changed url leaves data null.
        if (image != null && image.data == null && old.image != null
                && old.image.url != null && old.image.url.equals(image.url)) {
            image.data = old.image.data;
        }
        // Items are matched by guid, first match wins; items without a guid or without a stored
        // match keep their own read date, while a match overwrites it, even with 0.
        for (RssItem item : items) {
            for (RssItem oldItem : old.items) {
                if (item.guid != null && item.guid.equals(oldItem.guid)) {
                    item.readDate = oldItem.readDate;
                    break;
                }
            }
        }
        // Recomputed after the read dates are taken over, so it reflects the merged state.
        hasUnread = countUnread() > 0;
    }
}
