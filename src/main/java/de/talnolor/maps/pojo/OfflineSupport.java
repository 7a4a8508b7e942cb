package de.talnolor.maps.pojo;

/**
 * Offline tiles of a map mode: the tile package and its zoom range.
 */
public class OfflineSupport {
    public String basePackage;
    public boolean onlyOffline;
    public Integer minZoomlevel;
    public Integer maxZoomlevel;

    public String getBasePackage() {
        return basePackage;
    }

    public boolean isOnlyOffline() {
        return onlyOffline;
    }

    public Integer getMinZoomlevel() {
        return minZoomlevel;
    }

    public Integer getMaxZoomlevel() {
        return maxZoomlevel;
    }
}
