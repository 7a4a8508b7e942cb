/*
 * Builds the background tasks that load realtime journey details and section routes. A single
 * instance, created lazily by getInstance, holds the application context and an HciClient.
 * JourneyTask builds a journey details request from the part's identifier and runs it through that
 * client. It scans the result frames for the first error or the first journey, then on the main
 * thread stores the details on Journey parts and tells the listener. OfflineRouteTask asks a
 * DepartureLoader for a route and sets it on the target section. createSectionTask hands its work
 * to RequestTask.
 */
package app.push.net;

import android.content.Context;
import android.os.AsyncTask;

import app.callback2.ProgressListener;
import app.events.request.RequestError;
import app.hci.request.JourneyDetailsRequestBuilder;
import app.hci.util.HciUtils;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.push.subscription.Connection;
import app.push.subscription.ExtendedSection;
import app.push.subscription.Identifier;
import app.push.subscription.Part;
import app.push.subscription.RouteHolder;
import app.request.task.HciClient;
import app.request.task.RequestTask;
import app.talnolor.trip.DepartureLoader;
import app.talnolor.trip.ResponseReader;
import app.talnolor.journey.Journey;
import app.talnolor.journey.JourneyInfo;

import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIResult;
import de.talnolor.hci.model.HCIServiceError;
import de.talnolor.hci.model.HCIServiceResultFrame;
import de.talnolor.hci.model.HCIServiceResult_JourneyDetails;

/**
 * Makes the background tasks that load the details of a journey or of a connection's section
 * through the app's HCI client. One instance serves the whole app.
 */
public class HttpRequest {

    /**
     * Filled on the first getInstance call and returned by every later one.
     */
    public static HttpRequest instance;

    public final Context context;
    public final HciClient client;

    public HttpRequest(Context context) {
        // Keeping the application context stops the long-lived shared instance from holding on to
        // the caller's activity or fragment.
        this.context = context.getApplicationContext();
        this.client = new HciClient(this.context);
    }

    /**
     * Synchronized so that two threads calling first at the same time cannot both create an
     * instance. Once it exists, the context argument of later calls is ignored.
     */
    public static synchronized HttpRequest getInstance(Context context) {
        if (instance == null) {
            instance = new HttpRequest(context);
        }
        return instance;
    }

    /**
     * Loads the journey details of the part and sets them as the part's realtime status. With
     * withGlobalMessages the messages of the whole result come before the journey's own ones.
     */
    public AsyncTask<Void, Void, Boolean> createTask(boolean withGlobalMessages, Part part, ProgressListener listener) {
        return new JourneyTask(withGlobalMessages, part, listener);
    }

    /**
     * Loads the route of one section of the connection into the target. A null context uses the
     * one this factory was made with.
     */
    public AsyncTask<Void, Void, Boolean> createSectionTask(Context context, Connection connection, int sectionIndex, RouteHolder target, ProgressListener listener) {
        return new RequestTask(context != null ? context : this.context, connection, sectionIndex, target, listener);
    }

    /**
     * An inner class, so it uses the outer instance's context and client.
     */
    public class JourneyTask extends AsyncTask<Void, Void, Boolean> {
        public final boolean withGlobalMessages;
        public final Part part;
        public final ProgressListener listener;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * writes visible on the main thread.
         */
        public RequestError error;
        public JourneyInfo details;

        public JourneyTask(boolean withGlobalMessages, Part part, ProgressListener listener) {
            this.withGlobalMessages = withGlobalMessages;
            this.part = part;
            this.listener = listener;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            // Without an identifier key nothing can be requested, so the task fails with
            // REQUEST_INCOMPLETE and makes no network call.
            Identifier key = part.getInfo();
            if (key == null || key.getKey() == null) {
                error = new RequestError(RequestError.ErrorCode.REQUEST_INCOMPLETE, null);
                return false;
            }
            try {
                JourneyDetailsRequestBuilder builder = PushUtils.createSimpleClient(context);
                HCIRequest request = builder.journeyDetails(key);
                HCIResult result = client.execute(new HttpRequester(context), request, null);
                // A missing result or frame list counts as an empty response.
                if (result == null || result.getSvcResL() == null) {
                    error = new RequestError(RequestError.ErrorCode.RESPONSE_EMPTY, null);
                    return false;
                }
                // Frames are checked in order, and a frame with a null error counts as fine. The
                // first frame with a non-OK error ends the task, even if a later frame holds a
                // journey. For example, an OK frame without a journey followed by a JourneyDetails
                // frame yields the second frame's details.
                for (HCIServiceResultFrame frame : result.getSvcResL()) {
                    if (frame.getErr() != null && frame.getErr() != HCIServiceError.OK) {
                        error = HciUtils.toErrorCode(result, frame.getErr());
                        return false;
                    }
                    if (frame.getRes() instanceof HCIServiceResult_JourneyDetails) {
                        HCIServiceResult_JourneyDetails res = (HCIServiceResult_JourneyDetails) frame.getRes();
                        if (res.getJourney() != null) {
                            // Without global messages, only the journey, the common data and the
                            // getFpB and getFpE values are passed, with null in the third place.
                            details = withGlobalMessages ? new JourneyInfo(res)
                                    : new JourneyInfo(res.getJourney(), res.getCommon(), null, res.getFpB(), res.getFpE());
                            return true;
                        }
                    }
                }
                // Reached when no frame held a journey.
                error = new RequestError(RequestError.ErrorCode.RESPONSE_EMPTY, null);
            } catch (Exception e) {
                // Any exception from building or executing the request becomes CGI_FAIL with the
                // exception's message.
                error = new RequestError(RequestError.ErrorCode.CGI_FAIL, e.getMessage());
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean ok) {
            if (ok) {
                // Only Journey parts receive the details; for other parts they are dropped, but
                // the listener still hears of success.
                if (part instanceof Journey) {
                    ((Journey) part).realtime = details;
                }
            }
            if (listener == null) {
                return;
            }
            // Success is reported through onFinish and failure through onSuccess with the error.
            if (ok) {
                listener.onFinish();
            } else {
                listener.onSuccess(error);
            }
        }
    }

    /**
     * Loads the route of a journey section of an offline plan connection (read from data by the
     * loader) into the target section. The listener hears onFinish when a route was set, else
     * onSuccess with the error.
     */
    public AsyncTask<Void, Void, Boolean> createRequest(ResponseReader data, DepartureLoader loader, int sectionIndex,
            ExtendedSection target, ProgressListener listener) {
        return new OfflineRouteTask(loader, target, listener);
    }

    /**
     * Static, so it needs no outer instance and depends only on the loader.
     */
    public static class OfflineRouteTask extends AsyncTask<Void, Void, Boolean> {
        public final DepartureLoader loader;
        public final ExtendedSection target;
        public final ProgressListener listener;

        public OfflineRouteTask(DepartureLoader loader, ExtendedSection target, ProgressListener listener) {
            this.loader = loader;
            this.target = target;
            this.listener = listener;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            // The route is loaded on the background thread and set on the target there too, before
            // onPostExecute runs.
            app.push.subscription.Route route = loader.loadRoute(target);
            if (route == null) {
                return false;
            }
            target.setRoute(route);
            return true;
        }

        @Override
        public void onPostExecute(Boolean ok) {
            if (listener == null) {
                return;
            }
            if (ok) {
                listener.onFinish();
            } else {
                // A null route is the only failure this task knows, reported as an empty response.
                listener.onSuccess(new RequestError(RequestError.ErrorCode.RESPONSE_EMPTY, null));
            }
        }
    }
}
