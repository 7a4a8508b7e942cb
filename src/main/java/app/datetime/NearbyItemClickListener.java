/*
 * Reports the tapped nearby location, looked up by row position, to the screen's result listener
 * together with its result mode, and logs a tracking event.
 */
package app.datetime;

import android.view.View;
import android.widget.AdapterView;

import de.talnolor.data.Location;
import de.talnolor.tracking.Webbug;

public class NearbyItemClickListener implements AdapterView.OnItemClickListener
{
    public final LocationsNearbyScreen screen;

    public NearbyItemClickListener(LocationsNearbyScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Location selectedLocation = screen.locationAdapter.locations.get(position);
        // Without a listener the tap is only tracked.
        if(screen.resultListener != null)
        {
            screen.resultListener.onLocationSelected(selectedLocation, screen.resultMode);
        }

        Webbug.trackEvent("nearby-station-selected");
    }
}
