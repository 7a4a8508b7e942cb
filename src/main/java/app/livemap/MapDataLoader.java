/*
 * Base class that turns a LiveData list of items into map layers. startObserving registers an
 * ItemsObserver, and each emitted list is handed to a MapDataRefreshTask on a single-thread
 * executor. That task converts items with toMapData, diffs them against items and reports the
 * changes. The single thread runs refreshes one at a time in submission order, so each diff sees
 * the previous result. loading is written by start and stop and read by the refresh task.
 */
package app.livemap;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.map.overlay.MapComponentCallbacks;
import app.map.overlay2.MarkerLayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Controller to load data on the map for given LiveData
 *
 * {@link #isEnabled()} is used to enable/disable loading of data
 */
public abstract class MapDataLoader<T> implements MapDataSource {

    public final MapComponentCallbacks loadingCallback;
    /**
     * map data of the current items
     */
    public List<? extends MarkerLayer> items = kotlin.collections.EmptyList.INSTANCE;
    /**
     * Volatile because the refresh task reads it on the executor thread; clearing it keeps a
     * refresh already in flight from publishing its result.
     */
    public volatile boolean loading;
    /**
     * Last observer registered, kept so stopObserving can detach it from getLocations(); stopping
     * does not reset it.
     */
    public Observer<List<T>> observer;
    /**
     * One worker thread per loader, so refresh tasks for this loader never overlap.
     */
    public final ExecutorService executor;

    public MapDataLoader(MapComponentCallbacks mapLoadingCallback) {
        loadingCallback = mapLoadingCallback;
        this.executor = Executors.newSingleThreadExecutor();
    }

    public abstract boolean isEnabled();

    public abstract LiveData<List<T>> getLocations();

    public abstract MarkerLayer toMapData(T data, Context context);

    @Override
    public void stopObserving() {
        loading = false;
        Observer<List<T>> activeObserver = observer;
        if (activeObserver != null) {
            getLocations().removeObserver(activeObserver);
        }
    }

    @Override
    public void startObserving(Context context, LifecycleOwner lifecycleOwner, Function1<? super Set<? extends MarkerLayer>, Unit> onItemsAdded, Function1<? super Set<? extends MarkerLayer>, Unit> onItemsRemoved) {
        // Set before the enabled check, so loading is true even when a disabled loader registers
        // nothing.
        loading = true;
        if (!isEnabled())
            return;

        Observer<List<T>> newObserver = new ItemsObserver(context, this, onItemsAdded, onItemsRemoved);
        // Binding to lifecycleOwner means LiveData delivers only while the owner is at least
        // started and drops the observer when it is destroyed.
        getLocations().observe(lifecycleOwner, newObserver);
        observer = newObserver;
    }

    /**
     * observer that refreshes the map data on the executor when the items change
     */
    final class ItemsObserver implements Observer<List<T>> {
        final MapDataLoader<T> loader;
        final Function1<? super Set<? extends MarkerLayer>, Unit> onAdded;
        final Function1<? super Set<? extends MarkerLayer>, Unit> onRemoved;
        final Context context;

        ItemsObserver(Context context,
          MapDataLoader<T> mapDataLoader,
          Function1<? super Set<? extends MarkerLayer>, Unit> onAdded,
          Function1<? super Set<? extends MarkerLayer>, Unit> onRemoved) {
            this.loader = mapDataLoader;
            this.onAdded = onAdded;
            this.onRemoved = onRemoved;
            this.context = context;
        }

        @Override
        public void onChanged(List<T> items) {
            // The conversion and diff run off the main thread; each emission becomes its own task,
            // queued behind any earlier one.
            executor.submit(new MapDataRefreshTask<>(this, items));
        }
    }

}
