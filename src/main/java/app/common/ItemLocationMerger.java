/*
 * Contract for folding a map of Location objects, keyed by string, into an item of type T.
 */
package app.common;

import de.talnolor.data.Location;

import java.util.Map;

public interface ItemLocationMerger<T> {
    void merge(T item, Map<String, Location> locations);

    T mergeAndKeep(T item, Map<String, Location> locations, boolean keep);
}
