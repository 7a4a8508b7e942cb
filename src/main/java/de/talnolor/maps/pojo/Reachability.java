package de.talnolor.maps.pojo;

/**
 * Reachability display settings of a map configuration: the tile addresses of the reachability
 * layer (normal and high-density), the address that calculates the reachable area, and the
 * longest travel time offered.
 */
public class Reachability {
    public String url;
    public String retinaUrl;
    public String calculationUrl;
    public Integer maxDuration;

    public String getUrl() {
        return url;
    }

    public String getRetinaUrl() {
        return retinaUrl;
    }

    public String getCalculationUrl() {
        return calculationUrl;
    }

    public Integer getMaxDuration() {
        return maxDuration;
    }
}
