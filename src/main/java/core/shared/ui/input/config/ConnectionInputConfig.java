package core.shared.ui.input.config;

import app.core.AppComponents;
import app.core.Navigator;

/**
 * What the trip history tab needs: the navigator that shows the trip request screen and the app's
 * components.
 */
public class ConnectionInputConfig {
    public final Navigator navigator;
    public final AppComponents components;

    public ConnectionInputConfig(Navigator navigator, AppComponents components) {
        this.navigator = navigator;
        this.components = components;
    }
}
