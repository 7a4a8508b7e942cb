package core.shared.ui.input.config;

import app.core.AppComponents;
import app.history.HistoryStore;
import core.shared.request.input.InputCallback;

/**
 * A location input tab: the app's components and the callback told of the location picked, with
 * the request code it is picked for (the start, unless set otherwise).
 */
public class LocationInputConfig {
    public final AppComponents components;
    public final InputCallback callback;
    public int requestCode = HistoryStore.CODE_START;

    public LocationInputConfig(AppComponents components, InputCallback callback) {
        this.components = components;
        this.callback = callback;
    }
}
