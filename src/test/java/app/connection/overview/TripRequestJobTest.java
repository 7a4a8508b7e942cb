package app.connection.overview;

import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.connection.ConnectionRequest;
import app.connection.ConnectionRequestStore;
import de.talnolor.main.TalnolorApp;
import start.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * On the trip request screen the date and time button opens the app's picker; the time
 * chosen there is the time the search is for, and the options screen's product choice goes into
 * the request and the search.
 */
@RunWith(RobolectricTestRunner.class)
public class TripRequestJobTest {
    @Test
    public void pickedTimeAndProductsGoIntoTheSearch() throws Exception {
        TalnolorApp app = TestApp.start();
        // only Bus 42 runs from Mühlbach Schule to Ostpark
        ConnectionRequestStore.setRequest(new ConnectionRequest(TripResultsJobTest.stop(app, "Mühlbach Schule"),
                TripResultsJobTest.stop(app, "Ostpark"), null));
        TestApp.settle();
        // the time button and the options toggle show what the request holds
        TextView dateTime = (TextView) TestApp.find(app, "id/button_datetime");
        assertEquals("Now", dateTime.getText().toString());
        assertTrue(TripResultsJobTest.seen(dateTime));
        TextView options = (TextView) TestApp.find(app, "id/button_options");
        assertEquals("Options", options.getText().toString());
        assertTrue(TripResultsJobTest.seen(options));

        TestApp.click(app, "id/button_options");
        TestApp.click(app, "Bus");
        app.onBackPressed();
        TestApp.settle();
        assertEquals("11111011", ConnectionRequestStore.getRequest().products);

        TestApp.click(app, "id/button_datetime");
        TimePicker picker = (TimePicker) TestApp.find(app, "id/picker_time");
        picker.setHour(9);
        picker.setMinute(20);
        TestApp.click(app, "OK");
        ConnectionRequest request = ConnectionRequestStore.getRequest();
        assertEquals(9 * 60 + 20, request.requestTime.getMinutes() % 1440);
        dateTime = (TextView) TestApp.find(app, "id/button_datetime");
        assertEquals(request.requestTime.formatDate() + " 09:20", dateTime.getText().toString());

        // without buses no trip is left
        TestApp.click(app, "id/button_search");
        assertTrue(TripResultsJobTest.seen(TestApp.find(app, "No connection found.")));
    }
}
