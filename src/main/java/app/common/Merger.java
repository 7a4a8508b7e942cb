package app.common;

import java.util.Map;

/**
 * Joins stored items into a map by key, and resolves an item against such a map.
 */
public interface Merger {
    /**
     * Puts the item into the map under its key; items without a key are left out.
     */
    void store(Object item, Map map);

    /**
     * Gives the map's item for the given item's key, or the item itself when the map has none.
     * With canUpdate the found item takes over the given item's details.
     */
    Object resolve(Object item, Map items, boolean canUpdate);
}
