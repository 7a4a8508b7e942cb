package core.shared.ui.input.config;

import app.core.AppComponents;

/**
 * The departure board history tab: the app's components, whose navigator opens the board of a
 * request picked.
 */
public class StationTableInputConfig {
    public final AppComponents components;

    public StationTableInputConfig(AppComponents components) {
        this.components = components;
    }
}
