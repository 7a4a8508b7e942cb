package app.hci;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.connection.ConnectionLoader;
import app.connection.ConnectionRequest;
import app.connection.EmptyConnectionListener;
import app.data.request.location.LocationSearchRequest;
import app.events.request.RequestError;
import app.hci.util.HciUtils;
import app.net.http.HttpRequester;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.push.subscription.Leg;
import app.push.subscription.TalnolorDateTime;
import app.util.AppUtils;
import de.talnolor.data.Location;
import de.talnolor.main.TalnolorApp;
import start.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The data layer: the app's own requests go to the stand-in journey planner and come back
 * as the app's journey types with the stops and times of the timetable, or as the app's errors.
 */
@RunWith(RobolectricTestRunner.class)
public class HciTripDataTest {
    private TalnolorApp app;

    @Before
    public void start() throws Exception {
        app = TestApp.start();
    }

    private Vector<Location> search(String name) {
        LocationSearchRequest request = new LocationSearchRequest();
        request.location = new Location(name);
        return HciUtils.searchLocationsByName(app, request, new HttpRequester(app), null);
    }

    /** Runs a trip search as the app starts it and gives the list the loader's listener received. */
    private ConnectionList searchTrips(Location from, Location to) throws InterruptedException {
        ConnectionLoader loader = HciUtils.createConnectionDataSource(app,
                new ConnectionRequest(from, to, TalnolorDateTime.parseIso("2027-03-01T08:00")));
        List<ConnectionList> received = new ArrayList<>();
        loader.addListener(new EmptyConnectionListener() {
            @Override
            public void onActionStarted(ConnectionAction action, ConnectionList list) {
                received.add(list);
            }
        });
        loader.restart();
        for (int i = 0; i < 20 && received.isEmpty(); i++) {
            TestApp.settle();
        }
        return received.get(0);
    }

    @Test
    public void locationSearchGivesTheMatchingStops() {
        List<String> names = new ArrayList<>();
        for (Location location : search("Brennwald")) {
            names.add(location.getName());
        }
        assertEquals(List.of("Brennwald Hauptbahnhof", "Brennwald Marktplatz"), names);
    }

    @Test
    public void tripSearchGivesConnectionsOfTheTimetable() throws Exception {
        ConnectionList list = searchTrips(search("Rosenhang").get(0), search("Lindenallee").get(0));

        assertTrue(list.getCount() > 0);
        // Tram 1 leaves Rosenhang every 10 minutes and reaches Lindenallee 12 minutes later.
        Leg leg = list.getConnection(0).getSection(0);
        assertEquals("Tram 1", leg.getName());
        assertEquals("Rosenhang", leg.getDepartureStop().getLocation().getName());
        assertEquals("Lindenallee", leg.getArrivalStop().getLocation().getName());
        assertEquals(800, leg.getDepartureStop().getDepartureTime());
        // the scheduled arrival time of the app's stop type
        assertEquals(812, leg.getArrivalStop().getArrivalDelay());
    }

    @Test
    public void sameStartAndTargetIsReportedAsTheServerError() throws Exception {
        Location stop = search("Ostpark").get(0);
        ConnectionList list = searchTrips(stop, stop);

        // The list carries the server's error, and the app's error text shows it.
        assertEquals(0, list.getCount());
        RequestError error = list.getQuery();
        assertEquals(RequestError.ErrorCode.LOCATIONS_TOO_CLOSE, error.errorCode);
        assertEquals("start and destination are the same stop (LOCATIONS_TOO_CLOSE)",
                AppUtils.getErrorText(app, error).toString());
    }
}
