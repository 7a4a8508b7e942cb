package app.map.overlay3;

/**
 * Base type for map elements.
 */
public abstract class MapItem {

}
