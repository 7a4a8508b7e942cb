/*
 * Opens the departure board of Am Weiher, taps its Tram 1 entry and checks that the journey
 * details list each stop of the tram's way. It then takes the journey as my train and checks that
 * the My train screen shows the same journey.
 */
package app.datetime;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.talnolor.main.TalnolorApp;
import start.TestApp;

import static app.location.options.StationTableJobTest.openBoard;
import static app.location.options.StationTableJobTest.rows;
import static org.junit.Assert.assertTrue;

/** The details of a journey chosen on a departure board, taken as "my train". */
@RunWith(RobolectricTestRunner.class)
public class JourneyDetailsJobTest {
    @Test
    public void boardEntryShowsJourneyAndBecomesMyTrain() throws Exception {
        TalnolorApp app = TestApp.start();
        // The board is opened from the partial name "Am We" and the full name "Am Weiher".
        openBoard(app, "Am We", "Am Weiher");

        TestApp.click(app, "Tram 1");
        assertTrue(app.getCurrentScreen() instanceof JourneyDetailsScreen);
        // rows joins the list's rows into one string, so each stop is checked by containment, not
        // by position; a failure message names the stop and the whole text.
        String stops = rows((RecyclerView) TestApp.find(app, "id/rv_journey_details"));
        // every stop of the tram's way, from the timetable
        for (String stop : new String[] {"Rosenhang", "Am Weiher", "Brennwald Hauptbahnhof", "Brennwald Marktplatz", "Lindenallee", "Universität Nord"}) {
            assertTrue(stop + " in " + stops, stops.contains(stop));
        }

        TestApp.click(app, "id/button_journey_details_take_as_my_train");
        // Going through Departures first leaves the details screen, so the next rv_journey_details
        // lookup finds the My train list.
        TestApp.menu(app, "Departures");
        TestApp.menu(app, "My train");
        assertTrue(app.getCurrentScreen() instanceof MyTrainFragment);
        assertTrue(rows((RecyclerView) TestApp.find(app, "id/rv_journey_details")).contains("Universität Nord"));
    }
}
