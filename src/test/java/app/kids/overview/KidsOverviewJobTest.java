/*
 * Two flows through the kids' trip overview, each starting from a request put straight into
 * ConnectionRequestStore and settled before the menu opens the overview. The first checks the
 * first trip row, opens its navigation pager, expands the first section's stop list, steps to the
 * second page, and then runs a new search in the trip planner to check that the reopened overview
 * follows it. The second uses one stop as both start and destination and checks the overview's
 * error text. Row texts come from TripResultsJobTest.texts, and most comparisons keep only the
 * leading entries through subList.
 */
package app.kids.overview;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.connection.ConnectionRequest;
import app.connection.ConnectionRequestStore;
import app.connection.kidsnav.KidsNavigationScreen;
import app.connection.overview.TripResultsJobTest;
import app.push.subscription.TalnolorDateTime;
import de.talnolor.common.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.ui.view.MagicalTransitionLayout;
import start.TestApp;

import static org.junit.Assert.assertEquals;

/**
 * The menu's kids' trip overview lists the trips of the planner's request (after another
 * search, that search's); a trip tapped opens the kids' navigation, a page for each of its sections.
 * The server's error shows in the overview's error text.
 */
@RunWith(RobolectricTestRunner.class)
public class KidsOverviewJobTest {
    @Test
    public void overviewListsTripsAndOpensTheirNavigation() throws Exception {
        TalnolorApp app = TestApp.start();
        ConnectionRequestStore.setRequest(new ConnectionRequest(TripResultsJobTest.stop(app, "Lindenallee"),
                TripResultsJobTest.stop(app, "Kesselberg Bahnhof"), TalnolorDateTime.parseIso("2027-03-01T08:00")));
        TestApp.settle();

        TestApp.menu(app, "Kids' trip overview");
        OverviewFragment overview = (OverviewFragment) app.getCurrentScreen();
        RecyclerView list = overview.rootView.findViewById(R.id.list_connection);
        // The first row's leading texts in order: departure time, departure stop, the trip's two
        // lines, and arrival time. subList(0, 5) ignores any further texts in the row.
        assertEquals(List.of("08:29", "Departure from Lindenallee", "Tram 1", "RB 5", "08:59"),
                TripResultsJobTest.texts(list.getChildAt(0)).subList(0, 5));

        list.getChildAt(0).performClick();
        TestApp.settle();
        KidsNavigationScreen navigation = (KidsNavigationScreen) app.getCurrentScreen();
        // One page per section of the trip, Tram 1 then RB 5.
        assertEquals(2, navigation.adapter.getCount());
        View first = navigation.pager.getChildAt(0);
        assertEquals(List.of("Ride 2 stops to Brennwald Hauptbahnhof", "Lindenallee", "Platform 2", "Tram 1", "1 stop", "6 min"),
                TripResultsJobTest.texts(first).subList(0, 6));

        // The stops button switches the first page's MagicalTransitionLayout to its second layout.
        // That layout lists the stop passed between Lindenallee and Brennwald Hauptbahnhof with
        // its time.
        first.findViewById(R.id.kids_navigate_stops_button).performClick();
        TestApp.settle();
        View open = ((MagicalTransitionLayout) first).getLayout(MagicalTransitionLayout.LAYOUT_TWO);
        assertEquals(View.VISIBLE, open.getVisibility());
        assertEquals(List.of("Brennwald Marktplatz", "08:32"), TripResultsJobTest.texts(open.findViewById(R.id.kids_navigate_stop_list)));

        // The right button advances the pager to the next section, so the current item becomes 1
        // and page 1 shows the RB 5 instruction.
        first.findViewById(R.id.kids_navigate_button_right).performClick();
        TestApp.settle();
        assertEquals(1, navigation.pager.getCurrentItem());
        assertEquals(List.of("Ride 1 stop to Kesselberg Bahnhof", "Brennwald Hauptbahnhof", "Platform 1", "RB 5", "14 min"),
                TripResultsJobTest.texts(navigation.pager.getChildAt(1)).subList(0, 5));

        // another search in the planner: the overview opened again lists that search's trips
        TestApp.menu(app, "Trip planner");
        // Typing the partial name and settling lets the suggestions load, so "Mühlbach Schule" can
        // then be tapped as the new start.
        TestApp.click(app, "id/input_start");
        ((EditText) TestApp.find(app, "id/input_location_name")).setText("Mühlb");
        TestApp.settle();
        TestApp.click(app, "Mühlbach Schule");
        TestApp.click(app, "id/button_search");
        TestApp.menu(app, "Kids' trip overview");
        list = ((OverviewFragment) app.getCurrentScreen()).rootView.findViewById(R.id.list_connection);
        // The reopened overview's first trip now starts at Mühlbach Schule with Bus 42, so it
        // lists the latest search and not the request stored earlier.
        assertEquals(List.of("08:25", "Departure from Mühlbach Schule", "Bus 42", "Tram 1", "RB 5"), TripResultsJobTest.texts(list.getChildAt(0)).subList(0, 5));
    }

    @Test
    public void serverErrorShowsInTheErrorText() throws Exception {
        TalnolorApp app = TestApp.start();
        // Start and destination are the same stop, which the server answers with
        // LOCATIONS_TOO_CLOSE.
        ConnectionRequestStore.setRequest(new ConnectionRequest(TripResultsJobTest.stop(app, "Lindenallee"),
                TripResultsJobTest.stop(app, "Lindenallee"), TalnolorDateTime.parseIso("2027-03-01T08:00")));
        TestApp.settle();

        TestApp.menu(app, "Kids' trip overview");
        OverviewFragment overview = (OverviewFragment) app.getCurrentScreen();
        assertEquals(View.VISIBLE, overview.errorText.getVisibility());
        assertEquals("start and destination are the same stop (LOCATIONS_TOO_CLOSE)", overview.errorText.getText().toString());
        // While the error is shown, the later button stays gone.
        assertEquals(View.GONE, overview.laterButton.getVisibility());
    }
}
