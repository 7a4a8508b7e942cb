package app.map.overlay;

/**
 * A map configuration known by its key and versioned, so that what is stored for a map can be
 * dropped when its configuration changes.
 */
public interface MapConfiguration {
    String getKey();

    /**
     * The version of the configuration, changing whenever its content does.
     */
    String getConfigVersion();

    default boolean isConfigVersionCurrent(String version) {
        return getConfigVersion().equals(version);
    }
}
