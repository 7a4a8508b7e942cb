package app.core.text;

import android.text.TextUtils;

import app.push.subscription.RouteMessage;

/**
 * Texts derived from messages.
 */
public final class MessageTextUtils {

    private MessageTextUtils() {
    }

    /**
     * The short name a message is shown by: its title, else its summary, else its first line,
     * else its text; "" when it has none of these.
     */
    public static String getDisplayName(RouteMessage message) {
        if (!TextUtils.isEmpty(message.getTitle())) {
            return message.getTitle();
        }
        if (!TextUtils.isEmpty(message.getSummary())) {
            return message.getSummary();
        }
        if (message.getLineCount() > 0 && !TextUtils.isEmpty(message.getLine(0))) {
            return message.getLine(0);
        }
        return message.getText() != null ? message.getText() : "";
    }
}
