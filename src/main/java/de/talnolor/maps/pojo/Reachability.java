package de.talnolor.maps.pojo;

/**
 * Reachability display settings of a map configuration.
 */
public class Reachability {
    public Integer maxDuration;

    public Integer getMaxDuration() {
        return maxDuration;
    }
}
