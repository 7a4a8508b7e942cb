package app.datetime;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.connection.overview.TripResultsJobTest;
import de.talnolor.main.TalnolorApp;
import start.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The trip request's start field opens the location search; a name typed there lists the
 * matching stops of the journey planner, the one picked becomes the request's start and is then
 * offered from the history.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSearchJobTest {
    @Test
    public void pickedStopLandsInTheRequestAndTheHistory() throws Exception {
        TalnolorApp app = TestApp.start();
        TestApp.click(app, "id/input_start");
        assertTrue(app.getCurrentScreen() instanceof LocationSearchFragment);

        ((EditText) TestApp.find(app, "id/input_location_name")).setText("Brenn");
        TestApp.settle();
        assertTrue(TripResultsJobTest.seen(TestApp.find(app, "Brennwald Hauptbahnhof")));
        // the answer is in: the spinner stops
        assertFalse(TestApp.find(app, "id/progress_location_loading").isShown());
        TestApp.click(app, "Brennwald Marktplatz");

        assertEquals("Brennwald Marktplatz", ((TextView) TestApp.find(app, "id/input_start")).getText().toString());

        // The search opened again lists the pick from the history before anything is typed.
        TestApp.click(app, "id/input_start");
        ((EditText) TestApp.find(app, "id/input_location_name")).setText("");
        TestApp.settle();
        assertNotNull(TestApp.find(app, "Brennwald Marktplatz"));
        assertNull(TestApp.find(app, "Brennwald Hauptbahnhof"));
    }
}
