/*
 * Empty type with no methods, returned by AppComponents.getPlaceholder.
 */
package app.core;

public interface Marker {
}
