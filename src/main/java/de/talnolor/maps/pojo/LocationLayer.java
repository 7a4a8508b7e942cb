package de.talnolor.maps.pojo;

import java.util.List;

/**
 * A layer of locations (stops, places) of the map configuration.
 */
public class LocationLayer {
    public String id;
    public Integer productMask;
    public List<String> poiCategory;
    public Integer minZoomlevel;
    public String haitiKey;
    /** Names of the layer's drawable and string resources. */
    public String iconKey;
    public String nameKey;

    public String getId() {
        return id;
    }

    public Integer getProductMask() {
        return productMask;
    }

    public List<String> getPoiCategory() {
        return poiCategory;
    }

    public Integer getMinZoomlevel() {
        return minZoomlevel;
    }

    public String getHaitiKey() {
        return haitiKey;
    }

    public String getIconKey() {
        return iconKey;
    }

    public String getNameKey() {
        return nameKey;
    }
}
