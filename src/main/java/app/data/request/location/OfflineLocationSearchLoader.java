package app.data.request.location;

import android.content.Context;

import java.util.List;

import app.hci.util.HciUtils;
import app.net.http.HttpRequester;
import de.talnolor.data.Location;

/**
 * Searches the locations in offline mode: the search of the data layer falls back to the
 * offline data when no server may be asked.
 */
public class OfflineLocationSearchLoader extends LocationSearchLoader {
    public OfflineLocationSearchLoader(Context context, LocationSearchRequest... requests) {
        super(context, requests);
    }

    @Override
    public List<Location> search() {
        return HciUtils.findLocations(context, new HttpRequester(context), requests);
    }
}
