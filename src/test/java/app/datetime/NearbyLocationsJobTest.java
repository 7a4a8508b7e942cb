package app.datetime;

import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.talnolor.data.Location;
import de.talnolor.main.TalnolorApp;
import start.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The location search's nearby row and the nearby screen take the device's position and
 * list the stops around it; the stop picked there is handed on (as the trip request's start, as
 * the departures request's stop).
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyLocationsJobTest {
    /** Puts the device at the position, as the app's position source has it. */
    private static void placeDevice(TalnolorApp app, double latitude, double longitude) {
        TestApp.placeDevice(latitude, longitude);
    }

    /** Starts the app with the device at the position and chooses the start field's nearby row. */
    private static TalnolorApp openNearbyAt(double latitude, double longitude) throws Exception {
        TalnolorApp app = TestApp.start();
        placeDevice(app, latitude, longitude);

        TestApp.click(app, "id/input_start");
        TestApp.click(app, "Stops nearby");
        return app;
    }

    @Test
    public void nearbyRowListsStopsAroundThePosition() throws Exception {
        // at Brennwald Hauptbahnhof
        TalnolorApp app = openNearbyAt(49.4101, 8.6001);

        assertTrue(String.valueOf(app.getCurrentScreen()), app.getCurrentScreen() instanceof LocationsNearbyScreen);
        ListView list = (ListView) TestApp.find(app, "id/list_locations");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Location) list.getAdapter().getItem(i)).getName());
        }
        assertEquals("Brennwald Hauptbahnhof", names.get(0));
        assertTrue(names.toString(), names.contains("Brennwald Marktplatz"));

        list.performItemClick(null, 1, 1);
        TestApp.settle();
        assertEquals(names.get(1), ((TextView) TestApp.find(app, "id/input_start")).getText().toString());
    }

    @Test
    public void nearbyScreenListsStopsAroundThePosition() throws Exception {
        TalnolorApp app = TestApp.start();
        placeDevice(app, 49.4101, 8.6001);
        // the departures request's nearby button
        TestApp.settle();
        TestApp.tab(app, "Departures");
        TestApp.click(app, "id/button_nearby_locations");

        assertTrue(String.valueOf(app.getCurrentScreen()), app.getCurrentScreen() instanceof NearbyLocationsScreen);
        RecyclerView list = (RecyclerView) TestApp.find(app, "id/result_list");
        assertEquals(4, list.getChildCount());
        assertNotNull(TestApp.find(app, "Brennwald Hauptbahnhof"));
        assertNotNull(TestApp.find(app, "Mühlbach Schule"));
        list.getChildAt(0).performClick();
        TestApp.settle();
        TextView station = (TextView) TestApp.find(app, "id/input_station");
        assertEquals("Brennwald Hauptbahnhof", station.getText().toString());
        assertTrue(station.isShown() && station.getHeight() > 0);
    }

    @Test
    public void noStopsAroundThePositionIsToldAndLeadsBackToTheSearch() throws Exception {
        // far outside the network
        TalnolorApp app = openNearbyAt(48.0, 7.0);

        assertNotNull(TestApp.find(app, "No stops nearby."));
        TestApp.click(app, "Back");
        assertTrue(String.valueOf(app.getCurrentScreen()), app.getCurrentScreen() instanceof LocationSearchFragment);
    }
}
