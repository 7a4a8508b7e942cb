/*
 * Base for map overlays drawn on a GoogleMap: it holds the Rotatable component that a subclass
 * renders and returns it from getComponent.
 */
package app.map.overlay4;

import app.map.infobox.MapOverlay;
import app.map.infobox.Rotatable;

import com.google.android.gms.maps.GoogleMap;

/**
 * MapOverlay that draws on the map
 * */
public abstract class AbstractMapObjectRenderer implements MapOverlay<GoogleMap> {

    public final Rotatable mapObjectComponent;

    public AbstractMapObjectRenderer(Rotatable mapObjectComponent) {
        this.mapObjectComponent = mapObjectComponent;
    }

    public Rotatable getComponent() {
        return mapObjectComponent;
    }
}
