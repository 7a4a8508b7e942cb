/*
 * Follows a trip from its details to its fares. A request between two stops resolved by the
 * location search is stored and searched, and the 08:06 trip opens ConnectionDetailsFragment. Its
 * "Fare overview" opens TariffOverviewFragment, whose box list must show the single and day ticket
 * prices. Tapping "Day ticket" then opens TariffScreen with the adult day fare. Each screen is
 * checked before the next click, so a failure names the screen actually reached.
 */
package app.tariff;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.connection.ConnectionRequest;
import app.connection.ConnectionRequestStore;
import app.connection.overview.ConnectionDetailsFragment;
import app.data.request.location.LocationSearchRequest;
import app.hci.util.HciUtils;
import app.location.options.StationTableJobTest;
import app.net.http.HttpRequester;
import app.push.subscription.TalnolorDateTime;
import de.talnolor.data.Location;
import de.talnolor.main.TalnolorApp;
import de.talnolor.navigation.NavigationService;
import start.TestApp;

import static org.junit.Assert.assertTrue;

/**
 * The fare overview of a trip, opened from the trip's details, shows the journey planner's
 * fare boxes for it; a box opens the tariff list of its tickets.
 */
@RunWith(RobolectricTestRunner.class)
public class TariffJobTest {
    @Test
    public void tripDetailsOpenTariffList() throws Exception {
        TalnolorApp app = TestApp.start();
        // The stops come from the server's location search rather than bare names, and 08:00 on a
        // fixed day makes the 08:06 trip tapped below exist.
        ConnectionRequestStore.setRequest(new ConnectionRequest(stop(app, "Brennwald Hauptbahnhof"),
                stop(app, "Universität Nord"), TalnolorDateTime.parseIso("2027-03-01T08:00")));
        TestApp.settle();
        TestApp.click(app, "id/button_search");
        TestApp.bindable(NavigationService.class);
        TestApp.click(app, "08:06");

        assertTrue(app.getCurrentScreen() instanceof ConnectionDetailsFragment);

        TestApp.click(app, "Fare overview");
        // String.valueOf puts the screen actually shown into the failure message.
        assertTrue(String.valueOf(app.getCurrentScreen()), app.getCurrentScreen() instanceof TariffOverviewFragment);
        RecyclerView boxes = (RecyclerView) TestApp.find(app, "id/list_tariff_infobox_groups");
        String shown = StationTableJobTest.rows(boxes);
        // (?s) lets .* cross line breaks between rows, and [ |]+ accepts spaces or '|' between a
        // ticket's name and its price.
        assertTrue(shown, shown.matches("(?s).*Single ticket[ |]+1.50 EUR.*Day ticket[ |]+6.30 EUR.*"));

        TestApp.click(app, "Day ticket");
        assertTrue(String.valueOf(app.getCurrentScreen()), app.getCurrentScreen() instanceof TariffScreen);
        String fares = StationTableJobTest.rows((RecyclerView) TestApp.find(app, "id/list_tariff_view"));
        assertTrue(fares, fares.matches("(?s).*Day ticket adult[ |]+6.30 EUR.*"));
    }

    /**
     * Returns the first match of the by-name location search with no progress listener; an empty
     * result makes get(0) throw.
     */
    private static Location stop(TalnolorApp app, String name) {
        LocationSearchRequest request = new LocationSearchRequest();
        request.location = new Location(name);
        return HciUtils.searchLocationsByName(app, request, new HttpRequester(app), null).get(0);
    }
}
