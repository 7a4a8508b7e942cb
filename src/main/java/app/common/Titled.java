/*
 * Anything that can supply a display title as a string.
 */
package app.common;

public interface Titled {
    String getTitle();
}
