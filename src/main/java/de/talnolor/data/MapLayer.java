package de.talnolor.data;

/**
 * One layer of a map as the server configures it: a tile source (URL with its hosts), its label,
 * zoom range, bounding boxes and whether it shows from the start.
 */
public class MapLayer {
    public final String id;
    /** The tile URL; {host} stands for one of the hosts. */
    public final String url;
    /** The hosts, separated by commas, or null. */
    public final String hosts;
    public final String label;
    public final String iconName;
    /** The attribution notice to show with the layer. */
    public final String notice;
    public final boolean showInitially;
    public final boolean selectable;
    public final Integer alpha;
    public final Integer minZoomLevel;
    public final Integer maxZoomLevel;
    public final GeoRect initialBoundingBox;
    public final GeoRect maxBoundingBox;

    public MapLayer(String id, String url, String hosts, String label, String iconName, String notice,
                    Boolean showInitially, Boolean selectable, Integer alpha, Integer minZoomLevel,
                    Integer maxZoomLevel, GeoRect initialBoundingBox, GeoRect maxBoundingBox) {
        this.id = id;
        this.url = url;
        this.hosts = hosts;
        this.label = label;
        this.iconName = iconName;
        this.notice = notice;
        this.showInitially = showInitially != null && showInitially;
        this.selectable = selectable != null && selectable;
        this.alpha = alpha;
        this.minZoomLevel = minZoomLevel;
        this.maxZoomLevel = maxZoomLevel;
        this.initialBoundingBox = initialBoundingBox;
        this.maxBoundingBox = maxBoundingBox;
    }
}
