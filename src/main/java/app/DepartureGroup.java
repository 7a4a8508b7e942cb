package app;

import java.util.ArrayList;
import java.util.List;

import app.push.subscription.AttributedPart;

/**
 * Departures of a station board that belong together (same line, destination, origin and stop),
 * in the order they were added, with the grouping mode they were made for.
 */
public class DepartureGroup {

    public final List<AttributedPart> entries = new ArrayList<>();
    public final GroupingMode mode;

    public DepartureGroup(AttributedPart first, GroupingMode mode) {
        this.entries.add(first);
        this.mode = mode;
    }

    public AttributedPart getFirst() {
        return entries.get(0);
    }

    public boolean equalsNullSafe(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
