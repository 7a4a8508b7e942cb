/*
 * Handles the outcome of one nearby-locations search. An error shows its text in the empty view
 * and sets hasLocations, so onFinished does not overwrite that text with the "no locations nearby"
 * message; the flag is set only by onError. Cancellation only stops the refresh spinner, and raw
 * data is ignored.
 */
package app.datetime;

import app.util.AppUtils;
import app.events.request.ConnectionCallback;
import app.events.request.RequestError;

import de.talnolor.common.R;

public class NearbyLocationsCallback implements ConnectionCallback {

    public final NearbyLocationsScreen screen;
    public boolean hasLocations;

    public NearbyLocationsCallback(NearbyLocationsScreen fragment) {
        this.screen = fragment;
        this.hasLocations = false;
    }

    @Override
    public void onData(byte[] data) {
    }

    @Override
    public void onCancelled() {
        NearbyLocationsScreen.setRefreshingState(screen, false);
    }

    @Override
    public void onError(RequestError error) {
        final CharSequence message = AppUtils.getErrorText(screen.getContext(), error);

        this.hasLocations = true;
        NearbyLocationsScreen.showMessage(screen, message);
    }

    @Override
    public void onFinished() {
        // show "no locations nearby" unless an error message is already shown

        if (!this.hasLocations) {
            screen.emptyView.setText(screen.getContext().getString(R.string.haf_no_locations_nearby));
        }
    }
}
