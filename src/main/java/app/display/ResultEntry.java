package app.display;

import app.push.subscription.Holder;
import app.push.subscription.Range;

/**
 * An item together with the stop range it applies to; a null range means the whole journey.
 */
public class ResultEntry<T> implements Holder<T> {

    public final T item;
    public final Range range;

    public ResultEntry(T item) {
        this(item, null);
    }

    public ResultEntry(T item, Range range) {
        this.item = item;
        this.range = range;
    }

    @Override
    public Range getState() {
        return range;
    }

    @Override
    public T getItem() {
        return item;
    }
}
