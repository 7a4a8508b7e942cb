/*
 * Sets the board request's time to the current moment and pushes the updated request so the views
 * refresh.
 */
package app.location.options;

import android.view.View;

import app.push.subscription.TalnolorDateTime;
import app.stationinput.ConnectionRequest;

/**
 * Sets the time of the board request to now.
 */
public class NowClickListener implements View.OnClickListener {
    public final StationTableRequestFragment fragment;

    public NowClickListener(StationTableRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // A new request built from the current one is set as the holder's value.
        ConnectionRequest request = new ConnectionRequest(fragment.getRequest());
        request.requestTime = new TalnolorDateTime();
        fragment.requestHolder.setValue(request);
        fragment.notifyStateChanged();
    }
}
