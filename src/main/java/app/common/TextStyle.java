package app.common;

/**
 * Length and purpose of a formatted date: the visible forms from very short to long, and the form
 * read out by accessibility services.
 */
public enum TextStyle {
    NORMAL,
    SHORT,
    SHORT_NODAY,
    VERY_SHORT,
    LONG,
    DESCRIPTION
}
