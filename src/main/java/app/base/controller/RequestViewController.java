/*
 * Connects the station board request screen to its request state. refresh reads the request from
 * the source state and corrects its direction against departureEnabled and arrivalEnabled. It
 * writes the request to the holder state only when the direction changed, then tells the callback.
 * setEnabled toggles the fixed set of input views found in the fragment's view.
 */
package app.base.controller;

import android.content.Context;
import android.view.View;

import app.base.controller.input.InputController;
import app.base.controller.request.RequestController;
import app.core.Navigator;
import app.events.request.ObservableState;
import app.stationinput.ConnectionRequest;
import app.ui.base.BaseFragment;

import de.talnolor.common.R;

/**
 * Controls the station board request screen: keeps the request's direction within what the
 * configuration offers (departures and/or arrivals), tells the callback about the request and
 * locks or unlocks the screen's inputs.
 */
public class RequestViewController implements RequestController, InputController {

    /** What a controller is made for. */
    public static class ControllerBuilder {
        public final Context context;
        public final Navigator navigator;
        public BaseFragment fragment;
        public ObservableState<ConnectionRequest> requestHolder;
        /**
         * Optional: when it is null, the controller reads from requestHolder as well.
         */
        public ObservableState<ConnectionRequest> requestSource;
        public boolean compact;

        public ControllerBuilder(Context context, Navigator navigator) {
            this.context = context;
            this.navigator = navigator;
        }
    }

    public static final int[] INPUT_IDS = {
            R.id.input_station, R.id.button_now, R.id.button_nearby_locations,
            R.id.button_current_position, R.id.button_options, R.id.button_search
    };

    public final Context context;
    public final Navigator navigator;
    public final BaseFragment fragment;
    public final ObservableState<ConnectionRequest> requestHolder;
    public final ObservableState<ConnectionRequest> requestSource;
    public final boolean compact;
    /**
     * Both directions count as offered until a caller clears one; refresh then applies the change.
     */
    public boolean departureEnabled = true;
    public boolean arrivalEnabled = true;
    public boolean enabled = true;
    public Callback callback;

    public RequestViewController(ControllerBuilder builder) {
        this.context = builder.context;
        this.navigator = builder.navigator;
        this.fragment = builder.fragment;
        this.requestHolder = builder.requestHolder;
        this.requestSource = builder.requestSource != null ? builder.requestSource : builder.requestHolder;
        this.compact = builder.compact;
    }

    @Override
    public void refresh() {
        ConnectionRequest request = requestSource.getValue();
        if (request == null) {
            return;
        }
        // a direction the configuration does not offer is switched to the other one
        boolean departure = request.departure;
        // When both directions are off nothing changes, e.g. a departure request with neither
        // direction offered stays a departure.
        if (departure && !departureEnabled && arrivalEnabled) {
            departure = false;
        } else if (!departure && !arrivalEnabled && departureEnabled) {
            departure = true;
        }
        // The request object is changed in place, so when source and holder differ the source's
        // object carries the new direction too. Holder observers hear of it only when the
        // direction changed.
        if (departure != request.departure) {
            request.departure = departure;
            requestHolder.setValue(request);
        }
        // The callback is told on every refresh that finds a request, whether it changed or not.
        if (callback != null) {
            callback.onRequestChanged(request);
        }
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Before the fragment has a view, the flag is stored but no input changes. Ids missing
        // from the layout are skipped.
        View root = fragment != null ? fragment.getView() : null;
        if (root == null) {
            return;
        }
        for (int id : INPUT_IDS) {
            View input = root.findViewById(id);
            if (input != null) {
                input.setEnabled(enabled);
            }
        }
    }
}
