package app.datetime;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.connection.ConnectionRequest;
import app.connection.overview.ProfileOptionsFragment;
import de.talnolor.main.TalnolorApp;
import start.TestApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 11: lines chosen in the trip options' line filter land in the trip request. */
@RunWith(RobolectricTestRunner.class)
public class LineFilterJobTest {
    @Test
    public void chosenLinesLandInTripRequest() throws Exception {
        TalnolorApp app = TestApp.start();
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
        assertNotNull(TestApp.find(app, "Option line filter exclusive Option line filter 42,RB 5"));
        app.onBackPressed();
        TestApp.settle();

        ConnectionRequest request = options.options.getValue();
        assertArrayEquals(new String[]{"42", "RB 5"}, request.lineFilterLines);
        assertFalse(request.lineFilterInclusive);
    }
}
