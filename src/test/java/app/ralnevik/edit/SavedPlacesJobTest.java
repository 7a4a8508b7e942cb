package app.ralnevik.edit;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.connection.ConnectionRequestStore;
import app.connection.overview.TripResultsJobTest;
import de.talnolor.main.TalnolorApp;
import de.talnolor.ui.ralnevik.view.RalneVikView;
import start.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The "add" place of the take-me-there bar opens the place editor; a place named there,
 * located through the location search and saved shows in the bar of the trip request screen, and
 * choosing it there makes its location the trip's target.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedPlacesJobTest {
    @Test
    public void savedPlaceShowsInTheBarAndBecomesTheTarget() throws Exception {
        TalnolorApp app = TestApp.start();
        RalneVikView bar = (RalneVikView) TestApp.find(app, "id/list_take_me_there");
        ((ViewGroup) bar.getChildAt(0)).getChildAt(0).performClick();
        TestApp.settle();

        assertTrue(app.getCurrentScreen() instanceof RalneVikEditScreen);
        ((EditText) TestApp.find(app, "id/input_ralnevik_name")).setText("Uni");
        TestApp.click(app, "id/button_ralnevik_location");
        ((EditText) TestApp.find(app, "id/input_location_name")).setText("Universität");
        TestApp.settle();
        TestApp.click(app, "Universität Nord");
        assertEquals("Universität Nord", ((TextView) TestApp.find(app, "id/button_ralnevik_location")).getText().toString());
        TestApp.click(app, "id/button_save");

        bar = (RalneVikView) TestApp.find(app, "id/list_take_me_there");
        assertTrue(TripResultsJobTest.texts(bar).toString(), TripResultsJobTest.texts(bar).contains("Uni"));

        TestApp.click(app, "Uni");
        assertEquals("Universität Nord", ConnectionRequestStore.getRequest().target.getName());
    }
}
