package app.events.details;

import java.util.List;

import app.data.request.location.LocationSearchRequest;
import app.hci.util.HciUtils;
import app.net.http.HttpRequester;
import app.stationinput.ConnectionRequest;
import de.talnolor.data.Location;
import app.events.request.RequestError;

/**
 * Finds the stop of a board request whose location is no stop (an address, the position) and
 * loads its details: the first stop a search for the location finds.
 */
public class StationInfoTask implements Runnable {
    public final StationInfoLoader loader;
    public final HttpRequester requestContext;
    public final ConnectionRequest request;
    public final StationInfoLoader.Callback callback;

    public StationInfoTask(StationInfoLoader loader, HttpRequester requestContext, ConnectionRequest request,
                           StationInfoLoader.Callback callback) {
        this.loader = loader;
        this.requestContext = requestContext;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        LocationSearchRequest search = new LocationSearchRequest();
        search.location = request.start;
        search.type = LocationSearchRequest.Type.STATION;
        search.maxLocations = 1;
        List<Location> found = HciUtils.findLocations(loader.context, requestContext, search);
        if (found == null || found.isEmpty()) {
            callback.onDetailsError(new RequestError(RequestError.ErrorCode.ONLINE_MATCH_FAILED, null));
        } else {
            loader.loadNow(found.get(0), callback);
        }
    }
}
