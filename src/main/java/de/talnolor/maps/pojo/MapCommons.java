/*
 * Collects shared map parts as five plain lists: bounding boxes, tile layers, location groups,
 * location layers and modes. Each list is filled by direct assignment, is null when absent and is
 * returned as the stored list by its getter.
 */
package de.talnolor.maps.pojo;

import java.util.List;

/**
 * Parts shared by all maps of the configuration, referred to by id.
 */
public class MapCommons {
    public List<BoundingBox> boundingBoxes;
    public List<HaitiLayer> haitiLayers;
    public List<LocationGroup> locationGroups;
    public List<LocationLayer> locationLayers;
    public List<MapMode> modes;

    public List<BoundingBox> getBoundingBoxes() {
        return boundingBoxes;
    }

    public List<HaitiLayer> getHaitiLayers() {
        return haitiLayers;
    }

    public List<LocationGroup> getLocationGroups() {
        return locationGroups;
    }

    public List<LocationLayer> getLocationLayers() {
        return locationLayers;
    }

    public List<MapMode> getModes() {
        return modes;
    }
}
