package app.core.push.message;

import android.content.Context;

import java.util.Map;

/**
 * A push message as received from the messaging service: its data map and what the app reads
 * from it. Types: 0 connection, 1 news feed (RSS), 2 line, 3 interval, 4 region, 5 journey.
 */
public abstract class PushMessage {

    /** Data key whose value "1" asks for a login before the message is shown. */
    public static final String KEY_FORCE_LOGIN = "forceLogin";

    /** Intent action with which a tapped push notification opens the app. */
    public static final String ACTION_SHOW_PUSH = "de.talnolor.notification.NotificationAction.SHOW_PUSH";

    public final Context context;
    public final Map<String, String> data;
    public final int type;
    public final int notificationId;

    /**
     * @throws IllegalArgumentException when the data names no subscription or an unknown type
     */
    protected PushMessage(Context context, Map<String, String> data, int type) {
        this.context = context;
        this.data = data;
        this.type = type;
        if (getPushId() == null || getPushId().isEmpty()) {
            throw new IllegalArgumentException("Push message without subscription id: " + data);
        }
        this.notificationId = notificationIdOf(getPushId());
    }

    /**
     * The notification id of a subscription: its id where that is a number, else a number made
     * from it. The pause action relies on numeric ids mapping to themselves.
     */
    public static int notificationIdOf(String pushId) {
        try {
            return Integer.parseInt(pushId);
        } catch (NumberFormatException e) {
            return pushId.hashCode() & 0x7fffffff;
        }
    }

    /** Id of the subscription (or news feed) the message belongs to. */
    public abstract String getPushId();

    public abstract String getTitle();

    public abstract String getText();

    public String getAction() {
        return ACTION_SHOW_PUSH + "." + type;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " type " + type + " id " + getPushId();
    }
}
