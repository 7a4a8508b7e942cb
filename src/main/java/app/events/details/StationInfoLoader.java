package app.events.details;

import android.content.Context;

import app.events.request.ConnectionCallback;
import app.events.request.RequestError;
import app.hci.util.HciUtils;
import app.net.LocationInfoType;
import app.net.http.HttpRequester;
import de.talnolor.data.Location;

/**
 * Loads the details of a stop (its lines, products, info texts) into the stop's location on a
 * background thread and reports to a callback.
 */
public class StationInfoLoader {
    /** Told of the stop with its details, or of the error. */
    public interface Callback {
        void onDetailsLoaded(Location station);

        void onDetailsError(RequestError error);
    }

    public final Context context;
    public final HttpRequester requestContext;

    public StationInfoLoader(Context context) {
        this.context = context;
        this.requestContext = new HttpRequester(context);
    }

    /** Loads on the calling thread. */
    public void loadNow(final Location station, final Callback callback) {
        final RequestError[] failure = new RequestError[1];
        boolean loaded = HciUtils.loadLocationInfo(context, station, LocationInfoType.DETAIL, requestContext, new ConnectionCallback() {
            @Override
            public void onError(RequestError error) {
                failure[0] = error;
            }

            @Override
            public void onFinished() {
            }
        });
        if (failure[0] != null) {
            callback.onDetailsError(failure[0]);
        } else if (!loaded) {
            callback.onDetailsError(new RequestError(RequestError.ErrorCode.REQUEST_SEARCHMODE_IMPOSSIBLE, null));
        } else {
            callback.onDetailsLoaded(station);
        }
    }

    public void load(final Location station, final Callback callback) {
        new Thread(() -> loadNow(station, callback), "station-info").start();
    }
}
