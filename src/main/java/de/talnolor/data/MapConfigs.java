package de.talnolor.data;

import java.util.List;

/**
 * The map configurations the server sent; stored as a whole (map_config.json).
 */
public class MapConfigs {
    public final List<MapConfig> configs;

    public MapConfigs(List<MapConfig> configs) {
        this.configs = configs;
    }
}
