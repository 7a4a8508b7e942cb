/*
 * Base for components that attach map data to a map view; it holds the non-null data object, which
 * subclasses return from getMapObject, often as a narrower type.
 */
package app.map.marker;

import app.map.overlay.infobox.MapAttachable;
import app.map.infobox.Rotatable;

import de.talnolor.haconmap.view.MapView;

public abstract class MapObjectComponent implements MapAttachable<MapView>, MapObject {
    public final Rotatable mapObject;

    public MapObjectComponent(final Rotatable rotatable) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(rotatable, "mapObjectComponent");
        this.mapObject = rotatable;
    }

    public Rotatable getMapObject() {
        return this.mapObject;
    }
}
