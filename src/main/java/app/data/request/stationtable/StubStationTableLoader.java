package app.data.request.stationtable;

import android.content.Context;

import app.events.request.RequestError;
import app.net.http.HttpRequester;
import app.stationinput.ConnectionRequest;

/**
 * The offline board of the offline search: this build carries no offline timetable, so the
 * request is answered with the error that offline search is not possible.
 */
public class StubStationTableLoader extends StationTableLoader {
    public StubStationTableLoader(Context context, ConnectionRequest request) {
        super(context, request);
    }

    @Override
    public Result load(HttpRequester network) throws Exception {
        throw new RequestErrorException(new RequestError(RequestError.ErrorCode.REQUEST_SEARCHMODE_IMPOSSIBLE, null));
    }
}
