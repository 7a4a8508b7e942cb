/*
 * Holds an unmodifiable list of sortable points; the constructor keeps only items.
 */
package app.push.subscription;

import java.util.Collections;
import java.util.List;

public class Group {

    final public List<SortablePoint> items;

    public Group(String first, int second, String third, List<SortablePoint> items, int count) {
        // Wraps the given list as a read-only view, so later changes to that list still show
        // through.
        this.items = Collections.unmodifiableList(items);
    }
}
