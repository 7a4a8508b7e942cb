package app.rss.storage;

import app.push.subscription.TalnolorDateTime;
import app.rss.PushEntryCollection;

import java.util.List;

/**
 * The stored push messages of one news channel with its subscription status; the push id asked
 * for is the channel's own.
 */
public class PushInfoImpl implements PushEntryCollection {
    public final String status;
    public final List<PushEntry> entries;

    public PushInfoImpl(String status, List<PushEntry> entries) {
        this.status = status;
        this.entries = entries;
    }

    @Override
    public String getPushStatus(String pushId) {
        return status;
    }

    @Override
    public int getPushCount(String pushId) {
        return entries != null ? entries.size() : 0;
    }

    @Override
    public String getPushInfo(String pushId, int index) {
        return entries.get(index).message;
    }

    public String getMessage(String pushId, int index) {
        return getPushInfo(pushId, index);
    }

    @Override
    public TalnolorDateTime getPushReceived(String pushId, int index) {
        return entries.get(index).received;
    }

    /**
     * When the message was received, the first time it was known.
     */
    public TalnolorDateTime getFirstLocation(String pushId, int index) {
        return getPushReceived(pushId, index);
    }

    @Override
    public TalnolorDateTime getPushDate(String pushId, int index) {
        return entries.get(index).date;
    }
}
