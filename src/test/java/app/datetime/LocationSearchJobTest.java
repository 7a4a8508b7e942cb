package app.datetime;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.talnolor.main.TalnolorApp;
import de.talnolor.ui.view.LocationView;
import start.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 3: the trip request's start field opens the location search; a name typed there lists the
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
        assertNotNull(TestApp.find(app, "Brennwald Hauptbahnhof"));
        row(app, "Brennwald Marktplatz").performClick();
        TestApp.settle();

        assertEquals("Brennwald Marktplatz", ((TextView) TestApp.find(app, "id/input_start")).getText().toString());

        // The search opened again lists the pick from the history before anything is typed.
        TestApp.click(app, "id/input_start");
        ((EditText) TestApp.find(app, "id/input_location_name")).setText("");
        TestApp.settle();
        assertNotNull(row(app, "Brennwald Marktplatz"));
        assertNull(TestApp.find(app, "Brennwald Hauptbahnhof"));
    }

    /** The row of the location search that shows the text. */
    static View row(TalnolorApp app, String text) {
        View view = TestApp.find(app, text);
        while (view != null && !(view instanceof LocationView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
