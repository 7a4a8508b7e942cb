/*
 * Answers a location search against the server: search() passes the context, a new HttpRequester
 * made on each call and the requests handed to the constructor to HciUtils.searchLocations, and
 * returns the list it gives back.
 */
package app.data.request.location;

import android.content.Context;

import java.util.List;

import app.hci.util.HciUtils;
import app.net.http.HttpRequester;
import de.talnolor.data.Location;

/**
 * Searches the locations at the journey planner server.
 */
public class OnlineLocationSearchLoader extends LocationSearchLoader {
    /**
     * Every request given here goes into the one searchLocations call that search() makes.
     */
    public OnlineLocationSearchLoader(Context context, LocationSearchRequest... requests) {
        super(context, requests);
    }

    @Override
    public List<Location> search() {
        return HciUtils.searchLocations(context, new HttpRequester(context), null, requests);
    }
}
