/*
 * Declares a search that returns locations for a request, given an Android context.
 */
package app.map.overlay2;

import android.content.Context;

import app.data.request.location.LocationSearchRequest;

import de.talnolor.data.Location;

import java.util.List;

public interface LocationProvider {

	public List<Location> findLocations(Context context, LocationSearchRequest request);

}
