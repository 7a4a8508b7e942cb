/*
 * Null-preserving converters between Date and epoch milliseconds, and between enums and their
 * constant names. enumToString uses name(), so its output feeds back into stringToEnum for
 * ShortcutType.
 */
package app.push.subscription;

import de.talnolor.shortcuts.ShortcutType;

import java.util.Date;

public class TypeConverters {

    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    public static String enumToString(Enum value) {
        return value == null ? null : value.name();
    }

    /**
     * An unknown name throws IllegalArgumentException from valueOf.
     */
    public static ShortcutType stringToEnum(String value) {
        return value == null ? null : ShortcutType.valueOf(value);
    }
}
