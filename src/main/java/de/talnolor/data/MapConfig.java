package de.talnolor.data;

import java.util.List;

/**
 * A map configuration: its base layers and overlays, and the tags by which a map picks it.
 */
public class MapConfig {
    public final List<MapLayer> baseLayers;
    public final List<MapLayer> overlays;
    public final List<String> tags;

    public MapConfig(List<MapLayer> baseLayers, List<MapLayer> overlays, List<String> tags) {
        this.baseLayers = baseLayers;
        this.overlays = overlays;
        this.tags = tags;
    }
}
