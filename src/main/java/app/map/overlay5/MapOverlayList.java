/*
 * Stores map overlays in a copy-on-write list, exposing them as a java.util.List. Iteration for
 * deselecting and attaching runs over a reversed snapshot, so the last-added overlay is handled
 * first and the list may change meanwhile. attachAll also disables the manager tile overlay's
 * layer and hides it before attaching overlays.
 */
package app.map.overlay5;

import androidx.annotation.NonNull;

import de.talnolor.haconmap.view.MapView;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapOverlayList extends AbstractList<MapOverlay> {

    /**
     * Copy-on-write means every write copies the array, and iterators see the contents as they
     * were when iteration began.
     */
    public final CopyOnWriteArrayList<MapOverlay> items;
    public TileOverlay manager;

    public MapOverlayList(TileOverlay manager) {
        this.manager = manager;
        this.items = new CopyOnWriteArrayList<>();
    }

    /**
     * Sorts ascending by getZIndex. The MapOverlay default is Float.MAX_VALUE, so overlays that
     * keep it sort after, for example, a circle whose zIndex is 120.
     */
    public Comparator<MapOverlay> zOrder =
            (Comparator<MapOverlay>) (a, b) -> Float.compare(a.getZIndex(), b.getZIndex());

    public boolean add(@NonNull MapOverlay overlay) {
        return items.add(overlay);
    }

    @Override
    public void add(int index, MapOverlay element) {
        items.add(index, element);
    }

    @Override
    public MapOverlay get(int index) {
        return items.get(index);
    }

    @Override
    public MapOverlay remove(int index) {
        return items.remove(index);
    }

    @Override
    public boolean remove(Object o) {
        return items.remove(o);
    }

    @Override
    public MapOverlay set(int index, @NonNull MapOverlay element) {
        return items.set(index, element);
    }

    public void deselectAll(MapView pMapView) {
        for (MapOverlay item : getReversedItems()) {
            item.setSelected(false);
        }

        // postInvalidate only posts a redraw, so this can be called off the UI thread; a null map
        // view skips the redraw.
        if (pMapView != null)
            pMapView.postInvalidate();
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public int size() {
        return items.size();
    }

    public void attachAll(MapView mapView) {
        if (manager != null) {
            // Skipped when no manager was given.
            manager.tileLayer.setDisabled(true);
            manager.visible = false;
        }

        for (MapOverlay overlay : getReversedItems()) {
            overlay.onAttach(mapView);
        }
    }

    public final Iterable<MapOverlay> getReversedItems() {
        // Copying first leaves items untouched; for items [a, b, c] the result is [c, b, a].
        final ArrayList<MapOverlay> reversed = new ArrayList<>(items);
        Collections.reverse(reversed);

        return reversed;
    }
}
