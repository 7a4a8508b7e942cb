package app.core.format;

/**
 * Marks the formatter a list item carries for its texts; the item's adapter knows the concrete
 * formatter it gave it.
 */
public interface TextFormatter {
}
