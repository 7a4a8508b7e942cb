package app.search.config;

/**
 * The extra entries a location search offers: nearby stops, the current position, the map.
 */
public class SearchFeatureConfig {
    public boolean enableNearby = true;
    public boolean enableCurrentPosition = true;
    public boolean mapOptionFlag = true;
    public boolean mapSelectEnabled = true;
}
