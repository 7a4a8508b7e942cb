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

    /**
     * The other name of a message, shown as the lead line under its head: its summary, else its
     * first line, else its text; "" when it has none of these.
     */
    public static String getAlternateName(RouteMessage message) {
        if (!TextUtils.isEmpty(message.getSummary())) {
            return message.getSummary();
        }
        if (message.getLineCount() > 0 && !TextUtils.isEmpty(message.getLine(0))) {
            return message.getLine(0);
        }
        return message.getText() != null ? message.getText() : "";
    }

    /**
     * The head (id) of a message and its name, as a headed message view shows them: "id name",
     * with a blank id when it has none.
     */
    public static String formatNameAndType(RouteMessage message) {
        return String.format("%s %s", message.getId() != null ? message.getId() : "", getDisplayName(message));
    }
}
