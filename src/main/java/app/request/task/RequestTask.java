/*
 * Loads a GIS route for one section of a trip and stores it in a route holder. onPreExecute runs
 * its checks in order, and each failing check overwrites the error code. doInBackground skips the
 * request when an error is set; otherwise it fetches the route by query id and fills the target
 * according to its type. onPostExecute reports to the callback: onFinish on success, otherwise
 * onSuccess with a RequestError.
 */
package app.request.task;

import android.content.Context;
import android.os.AsyncTask;

import app.callback2.ProgressListener;
import app.common.AppUtils;
import app.core.TalnolorException;
import app.events.request.RequestError;
import app.talnolor.journey.ConnectionSection;
import app.talnolor.journey.TariffTextSource;
import app.talnolor.journey.TripConnection;
import app.hci.request.GisRouteRequestBuilder;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.push.subscription.Connection;
import app.push.subscription.Leg;
import app.push.subscription.RouteHolder;
import app.push.subscription.StopList;
import app.push.subscription.TransportSection;

import de.talnolor.app.MainConfig;
import de.talnolor.hci.model.HCIGisRoute;
import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIResult;

public class RequestTask extends AsyncTask<Void, Void, Boolean>
{
    public Context context;
    public TripConnection view;
    public int mode;
    public ProgressListener callback;
    public RequestError.ErrorCode error = null;
    public String queryId = null;
    public RouteHolder target;

    public RequestTask(Context context, Connection connection, int mode, RouteHolder target, ProgressListener callback)
    {
        this.context = context;
        // The connection must be a TripConnection, or the constructor throws ClassCastException.
        this.view = (TripConnection) connection;
        this.mode = mode;
        this.callback = callback;
        this.target = target;
    }

    @Override
    public Boolean doInBackground(Void[] voids)
    {
        // Set by onPreExecute; any pre-check failure stops the task before a request is built.
        if (error != null) {
            return false;
        }
        try {
            GisRouteRequestBuilder builder = PushUtils.createCompactClient(context);
            HCIRequest request = builder.gisRoute(queryId);

            HciClient client = new HciClient(context);
            HCIResult result = client.execute(new HttpRequester(context), request, null);
            target.setRoute(builder.helper.parseRoute(result));

            // One result feeds several holder types; a ConnectionSection also gets attributes,
            // messages and altitudes.
            if (target instanceof StopList) {
                ((StopList) target).setStops(builder.helper.parseStops(result));
            }
            if (target instanceof ConnectionSection) {
                ((ConnectionSection) target).updateAttributes(builder.helper.createAttributes(builder.helper.getGisRoute(result)));

                ((ConnectionSection) target).messages.addAll(builder.helper.parseMessages(result));

                HCIGisRoute gisRoute = builder.helper.getGisRoute(result);
                // A missing route or altitude value is passed on as -1.
                int minAlt = (gisRoute != null && gisRoute.getMinAlt() != null) ? gisRoute.getMinAlt() : -1;
                int maxAlt = (gisRoute != null && gisRoute.getMaxAlt() != null) ? gisRoute.getMaxAlt() : -1;
                int posAlt = (gisRoute != null && gisRoute.getPosAlt() != null) ? gisRoute.getPosAlt() : -1;
                int negAlt = (gisRoute != null && gisRoute.getNegAlt() != null) ? gisRoute.getNegAlt() : -1;
                ((ConnectionSection) target).setAltitudes(minAlt, maxAlt, posAlt, negAlt);
            }

            return true;
        } catch (Throwable e) {
            // a TALNOLOR error counts as cancelled, any other failure as CGI failure
            if (e instanceof TalnolorException) {
                error = RequestError.ErrorCode.CANCELLED;
            } else {
                error = RequestError.ErrorCode.CGI_FAIL;
            }
        }
        return false;
    }

    @Override
    public void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);
        if (callback != null) {
            if (result) {
                callback.onFinish();
            } else {
                // Falls back to CGI_FAIL if no error code was recorded.
                if (error != null) {
                    callback.onSuccess(new RequestError(error, null));
                } else {
                    callback.onSuccess(new RequestError(RequestError.ErrorCode.CGI_FAIL, null));
                }
            }
        }
    }

    @Override
    public void onPreExecute()
    {
        // Later checks overwrite earlier ones: an offline device with a non-message section ends
        // with REQUEST_INCOMPLETE, because queryId then stays null.
        if (!MainConfig.instance2.isRealGraphEnabled() && !(target instanceof TransportSection)) {
            error = RequestError.ErrorCode.REQUEST_UNSUPPORTED;
        }

        Leg section = view.getSection(mode);
        boolean isMessageSection = section instanceof TariffTextSource;

        if (!isMessageSection) {
            error = RequestError.ErrorCode.REQUEST_INVALID;
        }

        if (!AppUtils.isNetworkConnected(context)) {
            error = RequestError.ErrorCode.DEVICE_OFFLINE;
        }

        if (isMessageSection) {
            // The section's short text serves as the query id for the route request.
            queryId = ((TariffTextSource) section).getShortText();
        }

        // An empty short text counts as incomplete in the same way as a missing one.
        if (queryId == null || queryId.length() == 0) {
            error = RequestError.ErrorCode.REQUEST_INCOMPLETE;
        }

        super.onPreExecute();
    }
}
