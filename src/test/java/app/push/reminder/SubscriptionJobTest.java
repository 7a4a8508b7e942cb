package app.push.reminder;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.connection.ConnectionRequest;
import app.connection.OnlineLoader;
import app.net.http.PushUtils;
import app.push.subscription.RouteItem2;
import app.push.subscription.TalnolorDateTime;
import app.ui.base.BaseFragment;
import de.talnolor.data.Location;
import de.talnolor.firebase.messaging.MessagingService;
import de.talnolor.main.TalnolorApp;
import start.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 17: a trip found at the journey planner is subscribed to alerts over an interval, with repeat
 * days and monitor flags; the alerts screen shows the subscription the server took.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionJobTest {
    @Test
    public void intervalAlertOfTripShowsUnderAlerts() throws Exception {
        TalnolorApp app = TestApp.start();
        // the messaging service gets its token, as Firebase hands it at the first start
        Robolectric.buildService(MessagingService.class).create().get().onNewToken("device-token-1");
        ConnectionRequest request = new ConnectionRequest(new Location("Brennwald Hauptbahnhof"), new Location("Universität Nord"), new TalnolorDateTime());
        OnlineLoader trips = new OnlineLoader(app, request);
        trips.restart();
        TestApp.settle();

        // as the trip details do it for "alert me in an interval"
        RouteItem2 interval = PushUtils.buildSubscription(app, trips.filter.getConnection(0), request, false, null);
        BaseFragment home = app.getCurrentScreen();
        app.navigateTo(new PushIntervalScreen(app, interval, true, home, screen -> app.push(home, home, null, 9)), home, 7);
        TestApp.settle();
        TestApp.click(app, "id/push_interval_repeat");
        TestApp.click(app, "Saturday");
        TestApp.click(app, "id/accept_button");
        TestApp.click(app, "id/push_interval_end");
        View hours = TestApp.find(app, "id/picker_time").findFocus();
        for (int key : new int[] {KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_7}) {
            hours.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            hours.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        TestApp.click(app, "OK");
        TestApp.click(app, "Cancellations");
        TestApp.click(app, "id/push_interval_save");
        TestApp.click(app, "Yes");

        TestApp.menu(app, "Alerts");
        assertEquals("Universität Nord", text(app, "id/text_subscr_arrival"));
        String days = text(app, "id/text_subscr_sub");
        assertTrue(days, days.matches("Mo, Tu, We, Th, Fr, Sa, \\d\\d:\\d\\d-07:\\d\\d"));
        // the monitor flags left checked
        assertNotNull(TestApp.find(app, "Delays"));
        assertNull(TestApp.find(app, "Delays, Cancellations"));
    }

    private static String text(TalnolorApp app, String what) {
        return ((TextView) TestApp.find(app, what)).getText().toString();
    }
}
