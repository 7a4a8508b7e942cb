package app;

/**
 * How departures of a station board are put together into groups.
 */
public enum GroupingMode {
    /** One group per line, destination, origin and stop. */
    LINE_AND_DIRECTION,
    /** Groups per product class, each holding the line groups of that class. */
    PRODUCT_CLASS
}
