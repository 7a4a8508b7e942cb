/*
 * Runnable that delivers one batch of map-data changes to two callbacks, passing each its set of
 * layers. MapDataRefreshTask posts it to the main thread after recomputing a loader's layers.
 */
package app.livemap;

import app.map.overlay2.MarkerLayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Set;

public final class ItemsChangedNotifier implements Runnable {
    /**
     * called with the removed map data
     */
    public final Function1<? super Set<? extends MarkerLayer>, Unit> removedCallback;
    public final Set<MarkerLayer> removed;

    /**
     * called with the added map data
     */
    public final Function1<? super Set<? extends MarkerLayer>, Unit> addedCallback;
    public final Set<MarkerLayer> added;

    @Override
    public final void run() {
        // Removals are reported before additions, so a consumer sees the old layers go before the
        // new ones for the same batch arrive.
        this.removedCallback.invoke(removed);
        this.addedCallback.invoke(added);
    }


    public ItemsChangedNotifier(Function1<? super Set<? extends MarkerLayer>, Unit> removedCallback,
                         Set<MarkerLayer> removed,
                         Function1<? super Set<? extends MarkerLayer>, Unit> addedCallback,
                         Set<MarkerLayer> added) {
        this.removedCallback = removedCallback;
        this.removed = removed;
        this.addedCallback = addedCallback;
        this.added = added;
    }

}
