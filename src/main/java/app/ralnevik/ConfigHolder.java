package app.ralnevik;

import app.core.AppComponents;

/**
 * Holds one configuration; the reference cannot change after construction.
 */
public class ConfigHolder {

    /** The held configuration. */
    public final AppComponents config;

    /**
     * Creates a holder for the given configuration.
     *
     * @param config The configuration to hold.
     */
    public ConfigHolder(AppComponents config) {
        this.config = config;
    }
}
