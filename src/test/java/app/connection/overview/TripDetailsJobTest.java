package app.connection.overview;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.talnolor.main.TalnolorApp;
import de.talnolor.navigation.NavigationService;
import start.TestApp;

import static org.junit.Assert.assertTrue;

/**
 * Job 7: a trip of the overview opens its details: the section of Tram 1 from the start to the
 * target stop with their times.
 */
@RunWith(RobolectricTestRunner.class)
public class TripDetailsJobTest {
    @Test
    public void tripOpensItsDetails() throws Exception {
        TalnolorApp app = TripResultsJobTest.searchTrip();
        TestApp.bindable(NavigationService.class);

        TestApp.click(app, "08:06");

        ConnectionDetailsFragment details = (ConnectionDetailsFragment) app.getCurrentScreen();
        List<String> texts = TripResultsJobTest.texts(details.getView());
        String shown = texts.toString();
        assertTrue(shown, texts.containsAll(List.of("Brennwald Hauptbahnhof", "Universität Nord", "Tram 1", "08:06", "08:16")));
    }
}
