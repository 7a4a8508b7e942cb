package app.common;

/**
 * How long a formatted duration is: SHORT (e.g. "1:05"), NORMAL (e.g. "1 h 5 min") or LONG
 * (e.g. "1 hour 5 minutes").
 */
public enum DurationFormat {
    SHORT,
    NORMAL,
    LONG
}
