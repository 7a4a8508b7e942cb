/*
 * Thin wrappers around StringBuilder for starting, appending to and joining texts.
 */
package support.text.builder.outline;

/**
 * Small helpers that build texts with a StringBuilder.
 */
public final class StringBuilders {
    private StringBuilders() {
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String appendAndBuild(StringBuilder builder, int value, String suffix) {
        // Appends in place and returns the whole text, e.g. "lasttab", 3, "_x" gives "lasttab3_x".
        return builder.append(value).append(suffix).toString();
    }

    public static String concat(String first, String second) {
        return new StringBuilder(first).append(second).toString();
    }
}
