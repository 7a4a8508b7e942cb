/*
 * Reads a plain push server message from its data map: the constructor parses "type" into a type
 * number before the base class checks the subscription id, and the getters read the id, title and
 * text by the keys below.
 */
package app.core.push.message;

import android.content.Context;

import java.util.Map;

/**
 * A message of the plain push server: "sid" names the subscription, "type" its type number,
 * "title" and "message" the texts.
 */
public class PlainPushMessage extends PushMessage {

    public static final String KEY_ID = "sid";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TEXT = "message";

    public PlainPushMessage(Context context, Map<String, String> data) {
        super(context, data, parseType(data.get(KEY_TYPE)));
    }

    public static int parseType(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Push message without type");
        }
        // Surrounding blanks are dropped, so " 3 " gives 3; a value that is not a number throws
        // NumberFormatException, itself an IllegalArgumentException.
        int type = Integer.parseInt(value.trim());
        // Only the type numbers 0 to 5 are accepted, so "6" or "-1" throws.
        if (type < 0 || type > 5) {
            throw new IllegalArgumentException("Unknown push message type " + type);
        }
        return type;
    }

    @Override
    public String getPushId() {
        return data.get(KEY_ID);
    }

    @Override
    public String getTitle() {
        return data.get(KEY_TITLE);
    }

    @Override
    public String getText() {
        return data.get(KEY_TEXT);
    }
}
