package app.map.overlay.infobox;

import android.content.Context;

/**
 * A map object that can be put on a map of type T and taken off it again.
 */
public interface MapAttachable<T> {
    /**
     * Puts the object on the given map.
     */
    void bind(Context context, T map);

    /**
     * Takes the object off the map it was bound to.
     */
    void remove();
}
