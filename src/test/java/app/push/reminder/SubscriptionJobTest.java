package app.push.reminder;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.talnolor.common.R;
import de.talnolor.firebase.messaging.MessagingService;
import de.talnolor.main.TalnolorApp;
import de.talnolor.navigation.NavigationService;
import start.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A trip found at the journey planner is subscribed, from its details' alert choices, to
 * alerts over an interval, with repeat days and monitor flags; the alerts screen shows the
 * subscription the server took.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionJobTest {
    @After
    public void restoreZone() {
        TestApp.restoreZone();
    }

    /**
     * Starts the app in the morning (the timetable's trams run), with the token Firebase hands the
     * device, searches the trips from Brennwald Hauptbahnhof to Universität Nord, opens the first
     * one's details and taps their alert button.
     */
    static TalnolorApp openTripAlerts() throws Exception {
        TestApp.atLocalHour(9);
        TalnolorApp app = TestApp.start();
        Robolectric.buildService(MessagingService.class).create().get().onNewToken("device-token-1");
        // the startup tasks' requests end before the trip request shows (a while on a busy machine)
        for (int i = 0; i < 10 && TestApp.find(app, "id/input_start") == null; i++) {
            TestApp.settle();
        }
        for (String[] field : new String[][] {{"id/input_start", "Brennwald Hauptbahnhof"}, {"id/input_target", "Universität Nord"}}) {
            TestApp.click(app, field[0]);
            ((EditText) TestApp.find(app, "id/input_location_name")).setText(field[1].substring(0, 6));
            TestApp.settle();
            TestApp.click(app, field[1]);
        }
        TestApp.click(app, "id/button_search");
        TestApp.bindable(NavigationService.class);
        TestApp.click(app, "Tram 1");
        TestApp.click(app, app.getString(R.string.haf_quickaction_push));
        return app;
    }

    /** Shown to the person: visible on the screen with a height. */
    static boolean shown(View view) {
        return view != null && view.isShown() && view.getHeight() > 0;
    }

    @Test
    public void intervalAlertOfTripShowsUnderAlerts() throws Exception {
        TalnolorApp app = openTripAlerts();
        TestApp.click(app, app.getString(R.string.haf_pushdialog_set_commuter_alert));
        assertTrue(app.getCurrentScreen() instanceof PushIntervalScreen);

        TestApp.click(app, "id/push_interval_repeat");
        TestApp.click(app, "Saturday");
        TestApp.click(app, "id/accept_button");
        TestApp.click(app, "id/push_interval_end");
        View hours = TestApp.find(app, "id/picker_time").findFocus();
        for (int key : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_1}) {
            hours.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            hours.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        TestApp.click(app, "OK");
        TestApp.click(app, "Cancellations");
        TestApp.click(app, "id/push_interval_save");

        TestApp.menu(app, "Alerts");
        assertTrue(shown(TestApp.find(app, "id/text_subscr_arrival")));
        assertEquals("Universität Nord", text(app, "id/text_subscr_arrival"));
        String days = text(app, "id/text_subscr_sub");
        assertTrue(days, days.matches("Mo, Tu, We, Th, Fr, Sa, \\d\\d:\\d\\d-11:\\d\\d"));
        // the monitor flags left checked
        assertTrue(shown(TestApp.find(app, "Delays")));
        assertNull(TestApp.find(app, "Delays, Cancellations"));
    }

    private static String text(TalnolorApp app, String what) {
        return ((TextView) TestApp.find(app, what)).getText().toString();
    }
}
