/*
 * Holds an unmodifiable list of groups; the constructor keeps only items.
 */
package app.push.subscription;

import java.util.Collections;
import java.util.List;

public class SectionGroup {

    final public List<Group> items;

    public SectionGroup(String first, int second, String third, List<Group> items) {
        // This is a read-only view, so changes to the given list still show through.
        this.items = Collections.unmodifiableList(items);
    }
}
