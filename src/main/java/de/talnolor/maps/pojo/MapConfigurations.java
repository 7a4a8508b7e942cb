package de.talnolor.maps.pojo;

import java.util.List;

/**
 * The map configuration file: its maps.
 */
public class MapConfigurations {
    public List<Map> map;

    public List<Map> getMap() {
        return map;
    }
}
