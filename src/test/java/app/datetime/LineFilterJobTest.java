package app.datetime;

import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.connection.ConnectionRequest;
import app.connection.ConnectionRequestStore;
import app.connection.overview.ConnectionResultsFragment;
import app.connection.overview.ProfileOptionsFragment;
import app.connection.overview.TripResultsJobTest;
import app.push.subscription.TalnolorDateTime;
import de.talnolor.data.Location;
import de.talnolor.main.TalnolorApp;
import start.TestApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Lines chosen in the trip options' line filter land in the trip request, and the journey
 * planner plans without the lines left out.
 */
@RunWith(RobolectricTestRunner.class)
public class LineFilterJobTest {
    @Test
    public void chosenLinesLandInTripRequestAndSearch() throws Exception {
        TalnolorApp app = TestApp.start();
        ConnectionRequestStore.setRequest(new ConnectionRequest(TripResultsJobTest.stop(app, "Brennwald Marktplatz"),
                Location.createLocation("A=2@O=Parkweg 3@X=8624000@Y=49410000@"), TalnolorDateTime.parseIso("2027-03-01T08:00")));
        TestApp.settle();
        TestApp.click(app, "id/button_options");
        ProfileOptionsFragment options = (ProfileOptionsFragment) app.getCurrentScreen();

        TestApp.click(app, "id/button_line_filter");
        assertTrue(app.getCurrentScreen() instanceof LineFilterScreen);
        TestApp.click(app, "id/line_filter_exclude");
        ((EditText) TestApp.find(app, "id/input_line_filter")).setText("42,RB 5");
        app.onBackPressed();
        TestApp.settle();

        // back on the options, the button sums the filter up
        assertTrue(app.getCurrentScreen() instanceof ProfileOptionsFragment);
        assertNotNull(TestApp.find(app, "Leave out the lines 42,RB 5"));
        app.onBackPressed();
        TestApp.settle();

        ConnectionRequest request = options.options.getValue();
        assertArrayEquals(new String[]{"42", "RB 5"}, request.lineFilterLines);
        assertFalse(request.lineFilterInclusive);

        // the journey planner leaves out Bus 42, the quicker way to Parkweg: the trips go by Tram 1
        TestApp.click(app, "id/button_search");
        List<String> texts = TripResultsJobTest.texts(((ConnectionResultsFragment) app.getCurrentScreen()).connectionList);
        assertTrue(texts.toString(), texts.contains("Tram 1"));
        assertFalse(texts.toString(), texts.contains("Bus 42"));
    }
}
