/*
 * Every read filters the base cache's current list on demand, so no copy of the entries is kept
 * here. getEntry and remove check the filter first, so an entry outside the view is neither
 * returned nor removed, while add goes straight to the base even for items the filter would
 * reject. The live data follows the base cache's live data through a mediator, refiltering each
 * list the base posts.
 */
package app.data.location;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The part of another cache that a filter accepts, in the comparator's order (else in the other
 * cache's order). Adding and removing go to the other cache.
 */
public class FilteredCache<T> implements Cache<T> {
    /** Says whether an entry belongs to the filtered cache. */
    public interface CacheFilter<T> {
        boolean accept(CacheEntry<T> obj);
    }

    public final Cache<T> base;
    public final CacheFilter<T> filter;
    public final Comparator<CacheEntry<T>> comparator;
    /**
     * Created on the first getAllLive call and null until then.
     */
    public MediatorLiveData<List<CacheEntry<T>>> liveData;

    public FilteredCache(Cache<T> base, CacheFilter<T> filter) {
        this(base, filter, null);
    }

    public FilteredCache(Cache<T> base, CacheFilter<T> filter, Comparator<CacheEntry<T>> comparator) {
        this.base = base;
        this.filter = filter;
        this.comparator = comparator;
    }

    public List<CacheEntry<T>> filter(List<CacheEntry<T>> all) {
        List<CacheEntry<T>> items = new ArrayList<>();
        for (CacheEntry<T> entry : all) {
            if (filter.accept(entry)) {
                items.add(entry);
            }
        }
        // Without a comparator the result keeps the base cache's order, e.g. newest first when the
        // base is a BaseStore.
        if (comparator != null) {
            Collections.sort(items, comparator);
        }
        return items;
    }

    @Override
    public List<CacheEntry<T>> getItems() {
        return filter(base.getItems());
    }

    @Override
    public CacheEntry<T> getEntry(T item) {
        CacheEntry<T> entry = base.getEntry(item);
        // An entry the base holds but the filter rejects counts as absent here.
        return entry != null && filter.accept(entry) ? entry : null;
    }

    @Override
    public CacheEntry<T> add(T item) {
        return base.add(item);
    }

    @Override
    public void remove(T item) {
        // Items the filter rejects stay in the base cache even when they are passed in.
        if (getEntry(item) != null) {
            base.remove(item);
        }
    }

    @Override
    public void removeAll(List<T> items) {
        for (T item : items) {
            remove(item);
        }
    }

    /** Removes the entries the filter accepts from the other cache. */
    @Override
    public void clear() {
        // The base removes by item, not by entry, so the accepted entries are turned back into
        // their data; rejected entries stay in the base.
        List<T> items = new ArrayList<>();
        for (CacheEntry<T> entry : getItems()) {
            items.add(entry.getData());
        }
        base.removeAll(items);
    }

    @Override
    public synchronized LiveData<List<CacheEntry<T>>> getAllLive() {
        if (liveData == null) {
            liveData = new MediatorLiveData<>();
            // MediatorLiveData observes the base only while it has active observers of its own,
            // and calls this on the main thread, where setValue is allowed.
            liveData.addSource(base.getAllLive(), all -> liveData.setValue(filter(all)));
        }
        return liveData;
    }
}
