/*
 * Checks that an alert pushed for a subscribed trip reaches both places under Alerts. The device
 * is registered and one trip is subscribed through AlertsTestSupport, and the message history is
 * first checked to be empty. A Firebase message, whose data comes from the stub journey planner's
 * alert for the subscription id, is then handed to the messaging service. Last, the history tab
 * and the subscription's own message list must both show the alert's text.
 */
package app.push.center;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.firebase.messaging.RemoteMessage;

import app.push.AlertsTestSupport;
import app.push.reminder.PushMessageListScreen;
import de.talnolor.firebase.messaging.MessagingService;
import de.talnolor.main.TalnolorApp;
import start.TestApp;
import stubs.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The messages of a subscribed trip, as the journey planner pushed them, under Alerts. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {
    @Test
    public void pushedMessageShowsInSubscriptionMessages() throws Exception {
        TalnolorApp app = TestApp.start();
        AlertsTestSupport.registerDevice(app);
        // The id comes back as a string; the alert payload below parses it with Integer.parseInt,
        // so it must be numeric.
        String id = AlertsTestSupport.subscribeTrip(app);
        // before any message, the history under Alerts tells it has none
        TestApp.menu(app, "Alerts");
        TestApp.tab(app, "Alert messages");
        android.view.View empty = TestApp.find(app, "No alert messages yet");
        // A view can report isShown while laid out with no height, so both are required for it to
        // count as visible.
        assertTrue(empty.isShown() && empty.getHeight() > 0);
        // The sender matches "device-token-1", the token registerDevice gave the messaging
        // service.
        RemoteMessage message = new RemoteMessage.Builder("device-token-1@fcm.googleapis.com")
                .setData(StubServers.startAll().hci.alert(Integer.parseInt(id), "Tram 1", "Tram 1 runs 5 minutes late")).build();
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(message);
        TestApp.settle();

        // under Alerts, the message history lists it; the subscription's row opens, its messages button shows them
        TestApp.tab(app, "Alerts");
        TestApp.tab(app, "Alert messages");
        assertTrue(TestApp.find(app, "id/list_push_history").isShown());
        android.view.View row = TestApp.find(app, "Tram 1 runs 5 minutes late");
        assertTrue(row.isShown() && row.getHeight() > 0);
        TestApp.tab(app, "Alerts");
        TestApp.click(app, "id/container_subscr");
        TestApp.click(app, "id/btn_subscr_messages");

        // The subscription's messages button must land on PushMessageListScreen, whose main text
        // is the pushed text.
        assertTrue(app.getCurrentScreen() instanceof PushMessageListScreen);
        android.widget.TextView text = (android.widget.TextView) TestApp.find(app, "id/text_push_msg_main");
        assertEquals("Tram 1 runs 5 minutes late", text.getText().toString());
    }
}
