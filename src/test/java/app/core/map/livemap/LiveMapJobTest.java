package app.core.map.livemap;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.talnolor.main.TalnolorApp;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.maps.screen.MapJobTest;
import start.TestApp;
import stubs.maps.StandInMapObjects;
import stubs.maps.StandInMapView;

/**
 * The menu's map shows the vehicles running in the shown area, at the positions the
 * journey planner computes from the timetable for now.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveMapJobTest {
    @After
    public void restoreZone() {
        TestApp.restoreZone();
    }

    @Test
    public void mapShowsTheRunningVehicles() throws Exception {
        // midday where the app and the journey planner are, so the timetable's lines run
        TestApp.atLocalHour(12);
        TalnolorApp app = TestApp.start();
        TestApp.menu(app, "Map");
        TestApp.settle();

        BasicMapScreen screen = (BasicMapScreen) app.getCurrentScreen();
        assertTrue(screen.mapModeManager.shouldShowLiveMap());
        assertTrue(!screen.mapModeManager.markers.isEmpty());
        StandInMapView map = MapJobTest.findMap(app.getWindow().getDecorView());
        List<String> vehicles = new ArrayList<>();
        for (StandInMapObjects.MarkerState marker : map.map.markers) {
            if ("Tram 1".equals(marker.title) || "RB 5".equals(marker.title) || "Bus 42".equals(marker.title)) {
                vehicles.add(marker.title);
                // on the way between Rosenhang (south-west) and Kesselberg Bahnhof (north-east)
                assertTrue(marker.position.toString(), marker.position.latitude >= 49.401 && marker.position.latitude <= 49.44
                        && marker.position.longitude >= 8.589 && marker.position.longitude <= 8.67);
            }
        }
        assertTrue(vehicles.toString(), vehicles.contains("Tram 1"));
    }
}
