package app.connection.overview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.connection.ConnectionRequest;
import app.connection.ConnectionRequestStore;
import app.data.location.CacheRegistry;
import app.data.location.ConnectionStore;
import app.data.location.StorageHandler;
import app.data.request.location.LocationSearchRequest;
import app.hci.util.HciUtils;
import app.net.http.HttpRequester;
import app.push.subscription.TalnolorDateTime;
import de.talnolor.data.Location;
import de.talnolor.main.TalnolorApp;
import start.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search of the trip request screen shows the trips of the journey planner in the
 * overview, in its connection groups, and the "Later" button adds the later trips.
 */
@RunWith(RobolectricTestRunner.class)
public class TripResultsJobTest {

    /** The stop of that name, as the location search finds it at the journey planner. */
    public static Location stop(TalnolorApp app, String name) {
        LocationSearchRequest request = new LocationSearchRequest();
        request.location = new Location(name);
        return HciUtils.searchLocationsByName(app, request, new HttpRequester(app), null).get(0);
    }

    /** Starts the app, puts the trip into the request as the location search does and searches. */
    static TalnolorApp searchTrip() throws Exception {
        return searchTrip("Brennwald Hauptbahnhof", "Universität Nord", "2027-03-01T08:00");
    }

    static TalnolorApp searchTrip(String from, String to, String time) throws Exception {
        TalnolorApp app = TestApp.start();
        ConnectionRequestStore.setRequest(new ConnectionRequest(stop(app, from), stop(app, to), TalnolorDateTime.parseIso(time)));
        TestApp.settle();
        TestApp.click(app, "id/button_search");
        return app;
    }

    /** Whether a person sees the view: shown on the screen, with a height. */
    public static boolean seen(View view) {
        return view != null && view.isShown() && view.getHeight() > 0;
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void searchShowsGroupedTripsAndLaterOnes() throws Exception {
        TalnolorApp app = searchTrip();

        ConnectionResultsFragment overview = (ConnectionResultsFragment) app.getCurrentScreen();
        List<String> groups = texts(overview.getView().findViewById(de.talnolor.common.R.id.connection_group_toggle_layout));
        assertEquals(List.of("All connections", "Fastest"), groups);
        List<String> trips = texts(overview.connectionList);
        assertEquals(4, overview.connectionList.getChildCount());
        assertEquals(List.of("08:06", " – ", "08:16", "0:10 h", "0 changes", "Tram 1"), trips.subList(0, 6));
        // the trips fill the screen under the header; the group list's overlay is closed
        assertTrue(seen(overview.connectionList.getChildAt(0)));
        assertFalse(overview.getView().findViewById(de.talnolor.common.R.id.opts_blackbg).isShown());

        // the person taps the "Later" shown under the trips
        assertTrue(seen(TestApp.find(app, "Later")));
        TestApp.click(app, "Later");
        trips = texts(overview.connectionList);
        assertTrue(trips.toString(), overview.connectionList.getChildCount() > 4 && trips.get(0).equals("08:06") && trips.contains("08:46"));
    }

    @Test
    public void searchWithoutTripShowsTheAppsMessage() throws Exception {
        // the bus from Am Seeufer runs in the morning only
        TalnolorApp app = searchTrip("Am Seeufer", "Lindenallee", "2027-03-01T10:00");

        assertTrue(seen(TestApp.find(app, "No connection found.")));
    }

    @Test
    public void favoriteSearchKeepsItsMarkAndTimeWhenReadAgain() throws Exception {
        searchTrip();
        ConnectionRequest request = ConnectionRequestStore.getRequest();
        CacheRegistry.updateRequestFavorite(request, true);
        ConnectionStore history = CacheRegistry.getConnectionStore();
        long searched = history.getEntry(request).getTimestamp();
        shadowOf(StorageHandler.thread.getLooper()).idle();

        // read from the device's storage again, as after a restart
        history.reload();
        assertTrue(history.getEntry(request).isFavorite());
        assertEquals(searched, history.getEntry(request).getTimestamp());
    }
}
