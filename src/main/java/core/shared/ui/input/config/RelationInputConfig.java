package core.shared.ui.input.config;

import app.core.AppComponents;

/**
 * A favourite relations tab (the requests marked as favourites): the app's components, whose
 * navigator opens a relation picked.
 */
public class RelationInputConfig {
    public final AppComponents components;

    public RelationInputConfig(AppComponents components) {
        this.components = components;
    }
}
