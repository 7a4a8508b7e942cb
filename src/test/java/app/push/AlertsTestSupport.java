package app.push;

import org.robolectric.Robolectric;

import app.connection.ConnectionRequest;
import app.connection.OnlineLoader;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.push.subscription.PushSubscription;
import app.push.subscription.TalnolorDateTime;
import app.push2.ProgressListener;
import app.push2.PushUpdateTask;
import de.talnolor.data.Location;
import de.talnolor.firebase.messaging.MessagingService;
import de.talnolor.main.TalnolorApp;
import start.TestApp;

/** The alerts set up for the alert tests: a device registered for push and a trip subscribed to alerts. */
public final class AlertsTestSupport {
    private AlertsTestSupport() {
    }

    /** The person agreed to alerts; the messaging service gets its token, as Firebase hands it at the first start. */
    public static void registerDevice(TalnolorApp app) {
        PushUtils.setUserAgreement(app, true);
        Robolectric.buildService(MessagingService.class).create().get().onNewToken("device-token-1");
    }

    /**
     * Subscribes the first trip from Brennwald Hauptbahnhof to Universität Nord to interval alerts,
     * as the trip details do; the subscription's id.
     */
    public static String subscribeTrip(TalnolorApp app) throws Exception {
        ConnectionRequest request = new ConnectionRequest(new Location("Brennwald Hauptbahnhof"), new Location("Universität Nord"), new TalnolorDateTime());
        OnlineLoader trips = new OnlineLoader(app, request);
        trips.restart();
        TestApp.settle();
        PushSubscription interval = PushUtils.buildSubscription(app, trips.filter.getConnection(0), request, false, null);
        new PushUpdateTask(app, new HttpRequester(app)).start4(interval, new ProgressListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(CharSequence message) {
                throw new AssertionError(message);
            }
        });
        TestApp.settle();
        return interval.getId();
    }
}
