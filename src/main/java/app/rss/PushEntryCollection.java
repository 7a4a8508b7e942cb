package app.rss;

import app.push.subscription.TalnolorDateTime;

/**
 * The push messages received for news channels, by the channel's push id: the subscription
 * status and each message with the time it was received and the date it is about.
 */
public interface PushEntryCollection {
    String getPushStatus(String pushId);

    int getPushCount(String pushId);

    String getPushInfo(String pushId, int index);

    TalnolorDateTime getPushReceived(String pushId, int index);

    TalnolorDateTime getPushDate(String pushId, int index);
}
