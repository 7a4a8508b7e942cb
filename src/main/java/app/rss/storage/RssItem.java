package app.rss.storage;

import app.push.subscription.TalnolorDateTime;

import java.util.Date;

/**
 * One entry of a news channel. It counts as read once it has a read date.
 */
public class RssItem {
    public static final int STATE_UNREAD = 0;
    public static final int STATE_READ = 1;

    public final RssChannel channel;
    public String guid;
    public String title;
    public String link;
    public String description;
    public String category;
    public long pubDate;
    public long readDate;
    public RssImage image = new RssImage();

    public RssItem(RssChannel channel) {
        this.channel = channel;
    }

    public RssChannel getChannel() {
        return channel;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * The item's id is its guid.
     */
    public String getId() {
        return guid;
    }

    public String getTitle() {
        return title != null ? title : "";
    }

    public String getLink() {
        return link != null ? link : "";
    }

    public String getDescription() {
        return description != null ? description : "";
    }

    public RssImage getImage() {
        return image;
    }

    public TalnolorDateTime getDate() {
        return new TalnolorDateTime(new Date(pubDate));
    }

    public boolean isRead() {
        return readDate > 0;
    }

    /**
     * The state an item takes when it is shown: read.
     */
    public int getNewState() {
        return STATE_READ;
    }

    public void setState(int state) {
        if (state == STATE_READ) {
            if (readDate <= 0) {
                readDate = System.currentTimeMillis();
            }
        } else {
            readDate = 0;
        }
    }

    /**
     * Marks the item read as its push message has been seen.
     */
    public void resetPushId() {
        setState(STATE_READ);
    }
}
