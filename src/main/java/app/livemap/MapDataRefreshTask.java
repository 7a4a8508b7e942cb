/*
 * Runs one refresh for a MapDataLoader on its executor. Each emitted item is converted to a
 * MarkerLayer, and the new list is compared with the loader's current items by set difference, so
 * MarkerLayer equality decides what counts as unchanged. New layers that are Updatable get
 * onUpdate. If the loader is still loading, it stores the new list and posts the removed and added
 * sets to the main thread.
 */
package app.livemap;

import android.content.Context;

import app.map.overlay2.MarkerLayer;
import app.map.overlay.Updatable;
import app.util.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;


public final class MapDataRefreshTask<T> implements Runnable {
    public final MapDataLoader<T>.ItemsObserver observer;
    public final List<T> items;

    public MapDataRefreshTask(MapDataLoader<T>.ItemsObserver observer, List<T> items) {
        this.observer = observer;
        this.items = items;
    }

    @Override
    public final void run() {
        MapDataLoader<T> outer = observer.loader;

        Context context = observer.context;
        List<? extends MarkerLayer> markers = outer.items;

        Iterable<T> newItems = items;

        Function1<? super Set<? extends MarkerLayer>, Unit> onAdded = observer.onAdded;
        Function1<? super Set<? extends MarkerLayer>, Unit> onRemoved = observer.onRemoved;

        List<MarkerLayer> newMapData = new ArrayList<>(AppUtils.collectionSizeOrDefault(newItems, 10));
        for (T data : newItems) {
            newMapData.add(outer.toMapData(data, context));
        }

        // Example: current layers [A, B] and new layers [B, C] give removed {A} and added {C}; B
        // is neither reported nor updated.
        Set removed = kotlin.collections.CollectionsKt.subtract(markers, newMapData);
        Set added = kotlin.collections.CollectionsKt.subtract(newMapData, markers);
        // Only the added layers are checked for Updatable; layers kept from the previous list are
        // not refreshed.
        for (MarkerLayer cast : (Set<MarkerLayer>) added) {
            if (!(cast instanceof Updatable)) {
                cast = null;
            }

            Updatable updatable = (Updatable) cast;
            if (updatable != null) {
                updatable.onUpdate();
            }
        }
        // If stopObserving ran meanwhile, the computed layers are dropped: items keeps its old
        // value and no callbacks fire.
        if (outer.loading) {
            outer.items = newMapData;

            app.common.AppUtils.runOnMainThread(new ItemsChangedNotifier(onRemoved, removed, onAdded, added));
        }
    }
}
