/*
 * Keeps its own ArrayList copy of the given items, so later changes to the source list do not show
 * up here.
 */
package app.common;

import java.util.ArrayList;
import java.util.List;

public class ListWrapper<T> {
    public List<T> items;

    public ListWrapper(List<T> items) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    public T itemAt(int i) {
        return items.get(i);
    }

    public int count() {
        return items.size();
    }
}
