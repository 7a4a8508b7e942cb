package app.display;

import java.util.ArrayList;
import java.util.List;

import app.push.subscription.Holder;
import app.push.subscription.IndexedList;

/**
 * An indexed list of holders, filled through {@link #entries}.
 */
public class ResultList<T> implements IndexedList<T> {

    public final List<Holder<T>> entries;

    public ResultList() {
        this.entries = new ArrayList<>();
    }

    public ResultList(List<? extends Holder<T>> entries) {
        this.entries = new ArrayList<>(entries);
    }

    /** Adds an item valid on the whole journey. */
    public void add(T item) {
        entries.add(new ResultEntry<>(item));
    }

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public Holder<T> get(int index) {
        return entries.get(index);
    }
}
