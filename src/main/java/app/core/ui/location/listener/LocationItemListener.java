package app.core.ui.location.listener;

import app.core.AppComponents;

import core.shared.request.input.InputCallback;

import de.talnolor.data.Location;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Hands a location tapped in a list of an input tab to the input the tab serves, as the input's
 * current field value.
 */
public class LocationItemListener implements Function1<Location, Unit> {

    /** Request code of a pick from a list tab: the input puts it into its current field. */
    public static final int REQUEST_CODE_LIST = 0;

    public final AppComponents components;
    public final InputCallback callback;

    public LocationItemListener(AppComponents components, InputCallback callback) {
        this.components = components;
        this.callback = callback;
    }

    @Override
    public Unit invoke(Location location) {
        if (callback != null && location != null) {
            callback.onLocationPicked(location, REQUEST_CODE_LIST);
        }
        return Unit.INSTANCE;
    }
}
