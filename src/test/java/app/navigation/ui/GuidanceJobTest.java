package app.navigation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.connection.overview.ConnectionDetailsFragment;
import app.connection.overview.TripResultsJobTestAccess;
import app.navigation.RouteNavigationManager;
import de.talnolor.android.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.navigation.NavigationService;
import de.talnolor.navigation.view.NavigationBannerView;
import start.TestApp;

/**
 * "Start guidance" on a trip's details, once agreed to, opens the guidance screen with
 * the navigation service's manager on that trip and its cards; the guidance speaks its section,
 * and on another screen the activity's banner shows its instruction.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidanceJobTest {

    @Test
    public void startGuidanceShowsCardsBannerAndSpeaks() throws Exception {
        TalnolorApp app = TripResultsJobTestAccess.searchTrip();
        NavigationService service = TestApp.bindable(NavigationService.class);
        TestApp.click(app, "08:06");
        ConnectionDetailsFragment details = (ConnectionDetailsFragment) app.getCurrentScreen();

        ArrayList<View> found = new ArrayList<>();
        details.quickactionView.findViewsWithText(found, "Start guidance", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        found.get(0).performClick();
        TestApp.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();

        NavigationMapScreen guidance = (NavigationMapScreen) app.getCurrentScreen();
        NavigationMapContent content = (NavigationMapContent) guidance.mapContent;
        assertNotNull(content.navigation);
        assertSame(details.connection, content.navigation.connection);
        assertTrue(content.navigation.started);
        assertEquals(2, content.pagerAdapter.getCount());
        // the cards show over the map (Play services are there, as on the device)
        assertTrue(content.cardPager.isShown());
        assertTrue(content.cardPager.getHeight() > 0);

        // Once the speech engine is ready, the guidance speaks its current section.
        TextToSpeech tts = ((RouteNavigationManager) content.navigation).speaker.tts;
        Shadows.shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Tram 1, Universität Nord", Shadows.shadowOf(tts).getLastSpokenText());

        // On another screen the banner shows the running guidance's instruction.
        TestApp.menu(app, "Departures");
        NavigationBannerView banner = app.findViewById(R.id.navigation_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ride 3 stops to Universität Nord", banner.instructionView.getText().toString());
        // the guidance screen, gone from the window, no longer listens to the navigation
        assertFalse(content.navigation.listeners.contains(content.statusListener));
        // The activity's window goes: its banner no longer listens to the navigation, which outlives it.
        assertTrue(banner.navigationListener.navigation.listeners.contains(banner.navigationListener));
        app.getWindowManager().removeViewImmediate(app.getWindow().getDecorView());
        assertFalse(banner.navigationListener.navigation.listeners.contains(banner.navigationListener));

        // The system ends the service: its guidance stops, and the service no longer hears it.
        service.onDestroy();
        assertFalse(content.navigation.started);
        for (Object listener : content.navigation.listeners) {
            assertFalse(listener instanceof NavigationService.SessionListener);
        }
    }
}
