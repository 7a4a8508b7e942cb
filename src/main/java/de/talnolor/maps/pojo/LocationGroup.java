package de.talnolor.maps.pojo;

import java.util.List;

/**
 * A named group of location layers of the map configuration.
 */
public class LocationGroup {
    public String id;
    public List<LocationLayer> locationLayer;

    public String getId() {
        return id;
    }

    public List<LocationLayer> getLocationLayer() {
        return locationLayer;
    }

    public void setLocationLayer(List<LocationLayer> locationLayer) {
        this.locationLayer = locationLayer;
    }
}
