package app.text;

import android.content.res.Resources;

/**
 * Small helpers for building texts piece by piece.
 */
public final class StringBuilders {

    private StringBuilders() {
    }

    /** A builder starting with the given text. */
    public static StringBuilder create(String start) {
        return new StringBuilder(start);
    }

    /** Appends the formatted string resource to the builder and returns the whole text. */
    public static String appendFormat(Resources resources, int formatResId, Object[] args, StringBuilder builder) {
        return builder.append(resources.getString(formatResId, args)).toString();
    }
}
