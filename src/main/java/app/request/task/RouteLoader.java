/*
 * Background task that fetches the details of one journey. doInBackground builds the request, runs
 * it through the HciClient and walks the returned frames in order. It returns a JourneyItem when
 * one is found; otherwise it returns null and leaves the reason in error. onPostExecute runs
 * afterwards on the main thread, reads that field and hands one of the two values to the listener.
 */
package app.request.task;

import android.os.AsyncTask;

import app.events.request.RequestError;
import app.callback2.ResultListener;
import app.hci.request.JourneyDetailsRequestBuilder;
import app.hci.util.HciUtils;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.push.subscription.Identifier;
import app.push.subscription.Part;
import app.talnolor.journey.JourneyInfo;
import app.talnolor.journey.JourneyItem;

import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIResult;
import de.talnolor.hci.model.HCIServiceError;
import de.talnolor.hci.model.HCIServiceResultFrame;
import de.talnolor.hci.model.HCIServiceResult_JourneyDetails;

/**
 * Loads the details of one journey, with its route, in the background. The listener's
 * onFailure receives the loaded journey and onSuccess the error, as the listeners of this app
 * name them.
 */
public class RouteLoader extends AsyncTask<Void, Void, Part> {

    public final HciClient client;
    public final Identifier journey;
    public final ResultListener listener;
    /**
     * Written on the worker thread and read only in onPostExecute; AsyncTask runs the two in that
     * order, so the value set in the background is seen there.
     */
    public RequestError error;

    public RouteLoader(HciClient client, Identifier journey, ResultListener listener) {
        this.client = client;
        this.journey = journey;
        this.listener = listener;
    }

    @Override
    public Part doInBackground(Void... voids) {
        try {
            JourneyDetailsRequestBuilder builder = PushUtils.createSimpleClient(client.context);
            HCIRequest request = builder.journeyDetails(journey);
            HCIResult result = client.execute(new HttpRequester(client.context), request, null);
            // No result, or no frame list at all, counts as an empty response.
            if (result == null || result.getSvcResL() == null) {
                error = new RequestError(RequestError.ErrorCode.RESPONSE_EMPTY, null);
                return null;
            }
            for (HCIServiceResultFrame frame : result.getSvcResL()) {
                // A frame's error is checked before its result, so an erroring frame ends the
                // search. A frame that comes after the details is never looked at.
                if (frame.getErr() != null && frame.getErr() != HCIServiceError.OK) {
                    error = HciUtils.toErrorCode(result, frame.getErr());
                    return null;
                }
                if (frame.getRes() instanceof HCIServiceResult_JourneyDetails) {
                    HCIServiceResult_JourneyDetails details = (HCIServiceResult_JourneyDetails) frame.getRes();
                    if (details.getJourney() != null) {
                        JourneyItem item = new JourneyItem(details.getJourney(), details.getCommon(), details.getFpB(), details.getFpE(), null);
                        // the loaded details are the journey's status: its stops and messages
                        item.realtime = new JourneyInfo(details);
                        return item;
                    }
                }
            }
            // Reached when no frame carried journey details with a journey in them.
            error = new RequestError(RequestError.ErrorCode.RESPONSE_EMPTY, null);
        } catch (Exception e) {
            // Every exception, whether from the network or from parsing, ends as CGI_FAIL with the
            // exception's message, which may be null.
            error = new RequestError(RequestError.ErrorCode.CGI_FAIL, e.getMessage());
        }
        return null;
    }

    @Override
    public void onPostExecute(Part part) {
        // Without a listener the outcome is dropped.
        if (listener == null) {
            return;
        }
        if (part != null) {
            listener.onFailure(part);
        } else {
            listener.onSuccess(error);
        }
    }
}
