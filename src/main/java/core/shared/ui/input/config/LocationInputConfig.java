package core.shared.ui.input.config;

import app.core.AppComponents;
import core.shared.request.input.InputCallback;

/**
 * A location input tab: the app's components and the callback told of the location picked, with
 * the request code it is picked for (100, the start, unless set otherwise).
 */
public class LocationInputConfig {
    public final AppComponents components;
    public final InputCallback callback;
    public int requestCode = 100;

    public LocationInputConfig(AppComponents components, InputCallback callback) {
        this.components = components;
        this.callback = callback;
    }
}
