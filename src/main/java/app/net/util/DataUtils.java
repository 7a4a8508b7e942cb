package app.net.util;

import android.database.Cursor;

import java.nio.charset.StandardCharsets;

/**
 * Reads typed values from database rows and text from raw bytes.
 */
public final class DataUtils {

    private DataUtils() {
    }

    /**
     * The boolean stored (as a number) in the named column; the default when the row has no such
     * column or it is null.
     */
    public static boolean getBoolean(Cursor cursor, String column, boolean defaultValue) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return defaultValue;
        }
        return cursor.getInt(index) != 0;
    }

    /**
     * The text in the named column; the default when the row has no such column or it is null.
     */
    public static String getString(Cursor cursor, String column, String defaultValue) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return defaultValue;
        }
        return cursor.getString(index);
    }

    /**
     * The bytes as UTF-8 text; a leading byte order mark is dropped.
     */
    public static String bytesToString(byte[] data) {
        String text = new String(data, StandardCharsets.UTF_8);
        return text.startsWith("\uFEFF") ? text.substring(1) : text;
    }
}
