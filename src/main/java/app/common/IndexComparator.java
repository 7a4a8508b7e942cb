package app.common;

import java.util.Comparator;
import java.util.List;

/**
 * A comparator that orders elements by their index in a given list. Elements missing from the list
 * come first; if both elements are missing, their {@link Comparable} order is used.
 *
 * @param <T> the type of elements that can be compared.
 */
public class IndexComparator<T extends Comparable<T>> implements Comparator<T> {

    public final List<T> order;

    public IndexComparator(final List<T> order) {
        this.order = order;
    }

    @Override
    public int compare(final T o1, final T o2) {
        final int index1 = order.indexOf(o1);
        final int index2 = order.indexOf(o2);
        // Missing elements have index -1 and sort first. For example, indices 3 and -1 give 4, so
        // the missing one comes first.
        return index1 == -1 && index2 == -1 ? o1.compareTo(o2) : index1 - index2;
    }
}
