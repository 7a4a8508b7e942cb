/*
 * Robolectric test of pushed trip alerts. AlertsTestSupport registers the device and subscribes a
 * trip, and the stub journey planner builds the alert's data for that subscription id. That data
 * is wrapped in a RemoteMessage and passed directly to MessagingService.onMessageReceived. After
 * settling, exactly one notification must be posted, carrying the alert's title and text.
 */
package de.talnolor.firebase.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import app.push.AlertsTestSupport;
import de.talnolor.main.TalnolorApp;
import start.TestApp;
import stubs.StubServers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An alert the journey planner pushes for a subscribed trip shows as a notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest {
    @Test
    public void pushedAlertShowsNotification() throws Exception {
        TalnolorApp app = TestApp.start();
        AlertsTestSupport.registerDevice(app);
        String id = AlertsTestSupport.subscribeTrip(app);
        // The subscription id arrives as a string and is parsed to the int the alert call takes; a
        // non-numeric id throws NumberFormatException here.
        Map<String, String> push = StubServers.startAll().hci.alert(Integer.parseInt(id), "Tram 1", "Tram 1 runs 5 minutes late");

        // Firebase hands the push message to the app's messaging service
        RemoteMessage message = new RemoteMessage.Builder("device-token-1@fcm.googleapis.com").setData(push).build();
        // The service is created and called directly, since no Firebase delivery runs in the test.
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(message);
        TestApp.settle();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Exactly one notification is expected, so a second post for the same alert fails the
        // test.
        assertEquals(1, shown.size());
        assertEquals("Tram 1", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The text extra is read as a CharSequence and converted to a string before comparing.
        assertEquals("Tram 1 runs 5 minutes late", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
