/*
 * Clears the board request's options, products and directions while the stop and time stay, then
 * republishes the request.
 */
package app.location.options;

import android.view.View;

import app.stationinput.ConnectionRequest;

/**
 * Resets the options of the board request (options, products, directions); stop and time stay.
 */
public class ResetClickListener implements View.OnClickListener {
    public final StationTableRequestFragment fragment;

    public ResetClickListener(StationTableRequestFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Static so the swipe gesture (SwipeListener) performs the same reset as the button.
     */
    public static void resetOptions(StationTableRequestFragment fragment) {
        ConnectionRequest request = new ConnectionRequest(fragment.getRequest());
        request.resetOptions();
        // resetOptions() alone does not clear these, so they are set to null here.
        request.products = null;
        request.directions = null;
        fragment.requestHolder.setValue(request);
        fragment.notifyStateChanged();
    }

    @Override
    public void onClick(View view) {
        resetOptions(fragment);
    }
}
