/*
 * Contract for a sized list whose elements come wrapped in holders.
 */
package app.push.subscription;

public interface IndexedList<T> {

    int size();

    Holder<T> get(int index);
}
