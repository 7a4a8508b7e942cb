package de.talnolor.maps.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.map.api.MapOptions;
import app.map.flyout.MobilityMapLocationFlyout;
import de.talnolor.main.TalnolorApp;
import start.TestApp;
import stubs.maps.StandInMapObjects;
import stubs.maps.StandInMapView;

/**
 * The menu's map shows the stops of the shown area (found by the journey planner's area
 * search) and a tap on one opens its flyout.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobTest {

    @After
    public void restoreZone() {
        TestApp.restoreZone();
    }

    @Test
    public void mapShowsStopsAndTheFlyoutOfATappedStop() throws Exception {
        // three at night where the app and the journey planner are: no vehicle of the live map covers a stop
        TestApp.atLocalHour(3);
        TalnolorApp app = TestApp.start();
        TestApp.menu(app, "Map");
        BasicMapScreen screen = (BasicMapScreen) app.getCurrentScreen();
        // zoomed in a step, as a person would before tapping a stop
        screen.mapComponent.zoom(new MapOptions().setZoom(13f));
        TestApp.settle();

        StandInMapView map = findMap(app.getWindow().getDecorView());
        List<String> titles = new ArrayList<>();
        StandInMapObjects.MarkerState lindenallee = null;
        for (StandInMapObjects.MarkerState marker : map.map.markers) {
            titles.add(marker.title);
            if ("Lindenallee".equals(marker.title)) {
                lindenallee = marker;
            }
        }
        // the loading indicator is gone once the stops have loaded
        assertNull(TestApp.find(app, app.getString(de.talnolor.common.R.string.haf_map_notification_loading_single)));
        // the stops of the shown area only
        assertTrue(titles.toString(), titles.contains("Ostpark") && !titles.contains("Kesselberg Bahnhof"));
        assertNotNull(titles.toString(), lindenallee);

        Point at = map.map.toScreen(lindenallee.position);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y, 0));
        TestApp.settle();

        assertTrue(screen.flyout.getActiveProvider() instanceof MobilityMapLocationFlyout);
        TextView header = findText(screen.flyout, "Lindenallee");
        assertNotNull(header);
        assertEquals("Lindenallee", header.getText().toString());
        assertTrue(header.isShown() && header.getHeight() > 0);

        // Another screen replaces the map: the map's layer refresh thread ends with it.
        TestApp.menu(app, "Departures");
        assertTrue(screen.overlayManager.scheduler.isShutdown());
    }

    public static StandInMapView findMap(View view) {
        if (view instanceof StandInMapView) {
            return (StandInMapView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                StandInMapView found = findMap(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
