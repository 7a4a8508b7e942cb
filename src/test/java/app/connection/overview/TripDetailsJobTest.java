package app.connection.overview;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.Shadows;

import com.google.gson.Gson;

import app.connection.json.ConnectionJson;
import app.push.subscription.Connection2;
import app.push.subscription.display.ProductStatisticsData;
import de.talnolor.common.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.navigation.NavigationService;
import start.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A trip of the overview opens its details: the section of Tram 1 from the start to the
 * target stop with their times; sharing it to the calendar hands the trip as calendar data to the
 * app the user picks.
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

        // sharing the trip offers the calendar
        ArrayList<View> buttons = new ArrayList<>();
        details.getView().findViewsWithText(buttons, app.getString(R.string.haf_details_export), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        TestApp.settle();
        TestApp.click(app, "id/button_calendar");
        Intent chooser = Shadows.shadowOf(app.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/calendar", send.getType());
        assertEquals("08:06 Brennwald Hauptbahnhof - Tram 1 - 08:16 Universität Nord", send.getStringExtra(Intent.EXTRA_TEXT).trim());
    }

    /** A trip is stored as JSON: its products' statistics keep their message and realtime texts. */
    @Test
    public void storedTripKeepsTheTextsOfItsProductStatistics() {
        ProductStatisticsData statistics = new ProductStatisticsData();
        statistics.himText = "Works between Lindenallee and Ostpark";
        statistics.rtText = "9 of 10 on time";
        Gson gson = ConnectionJson.getGson();
        Connection2 read = gson.fromJson(gson.toJsonTree(statistics, Connection2.class), Connection2.class);
        assertEquals("Works between Lindenallee and Ostpark", read.getLabel());
        assertEquals("9 of 10 on time", read.getSummary());
    }
}
