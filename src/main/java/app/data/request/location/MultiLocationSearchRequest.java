package app.data.request.location;

import android.content.Context;

import java.util.List;

import app.hci.util.HciUtils;
import app.net.http.HttpRequester;
import de.talnolor.data.Location;

/**
 * Several location searches sent as one: the locations found for all requests, in their order.
 * Online or offline is chosen as the app's mode and network say.
 */
public class MultiLocationSearchRequest extends LocationSearchLoader {
    public MultiLocationSearchRequest(Context context, LocationSearchRequest[] requests) {
        super(context, requests);
    }

    @Override
    public List<Location> search() {
        return HciUtils.findLocations(context, new HttpRequester(context), requests);
    }
}
