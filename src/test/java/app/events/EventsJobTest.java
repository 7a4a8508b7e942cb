/*
 * Drives the app through the menu's Events entry: the day's list must be laid out with its date
 * and filter buttons, choosing the Music group must drop the market and keep the band event, and
 * tapping that event must open its details. One app instance is used throughout, so the filter
 * chosen stays in effect when the event is tapped.
 */
package app.events;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.talnolor.main.TalnolorApp;
import start.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The events of the day from the journey planner, filtered by group, and an event's details. */
@RunWith(RobolectricTestRunner.class)
public class EventsJobTest {
    @Test
    public void eventsListFilterAndDetails() throws Exception {
        TalnolorApp app = TestApp.start();
        TestApp.menu(app, "Events");

        assertTrue(app.getCurrentScreen() instanceof EventsFragment);
        // the date and filter buttons show with the list
        assertShown(TestApp.find(app, "id/button_date"));
        assertShown(TestApp.find(app, "id/button_event_filter"));
        assertShown(TestApp.find(app, "Christmas market"));
        assertShown(TestApp.find(app, "Brass band in the park"));

        // Both presence and absence are checked after filtering, so a filter that hid everything
        // or nothing would fail.
        TestApp.click(app, "id/button_event_filter");
        TestApp.click(app, "Music");
        assertNull(TestApp.find(app, "Christmas market"));
        assertShown(TestApp.find(app, "Brass band in the park"));

        TestApp.click(app, "Brass band in the park");
        assertTrue(app.getCurrentScreen() instanceof EventDetailsFragment);
        WebView page = (WebView) TestApp.find(app, "id/container");
        // Robolectric's WebView shadow records the last URL it was asked to load instead of
        // rendering it, so the loaded address is what is compared.
        assertEquals("http://127.0.0.1:8644/events/E3", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * A view can be in the hierarchy yet hidden or laid out with zero height; either case fails
     * here, unlike a plain null check.
     */
    private static void assertShown(View view) {
        assertNotNull(view);
        assertTrue(view.isShown() && view.getHeight() > 0);
    }
}
