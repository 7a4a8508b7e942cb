package de.talnolor.maps.screen;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import app.location.DefaultLocationService;
import app.map.api.MapOptions;
import de.talnolor.main.TalnolorApp;
import start.TestApp;
import stubs.maps.StandInMapObjects;
import stubs.maps.StandInMapView;

/**
 * With the own position known, the map draws the configured walk circles (5 and 10
 * minutes, 400 and 800 m) around it.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkCircleJobTest {

    @Test
    public void walkCirclesAroundTheOwnPosition() throws Exception {
        // a fresh process: no position service left from an earlier test's application
        DefaultLocationService.instance = null;
        TalnolorApp app = TestApp.start();
        TestApp.menu(app, "Map");
        // zoomed in to street level, where the circles are configured to show
        BasicMapScreen screen = (BasicMapScreen) app.getCurrentScreen();
        screen.mapComponent.zoom(new MapOptions().setZoom(13f));
        TestApp.settle();

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(49.4125);
        here.setLongitude(8.608);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        Shadows.shadowOf(manager).simulateLocation(here);
        TestApp.settle();

        StandInMapView map = MapJobTest.findMap(app.getWindow().getDecorView());
        List<Long> radii = new ArrayList<>();
        for (StandInMapObjects.CircleState circle : map.map.circles) {
            assertEquals(49.4125, circle.center.latitude, 1e-5);
            assertEquals(8.608, circle.center.longitude, 1e-5);
            radii.add(Math.round(circle.radius));
        }
        radii.sort(null);
        assertEquals("[400, 800]", radii.toString());
    }
}
